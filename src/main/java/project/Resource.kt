/*
 * Holds one resource record as an immutable value: its owner as a User, its custom fields as
 * CustomFieldsX, permission flags named can_, counts, ratings and ids, all kept under snake_case
 * names.
 */
package project

/**
 * As a data class, two instances with equal values in every property compare equal. icon_url is
 * typed Any, so it takes a value of any non-null type.
 */
data class Resource(
    val User: User,
    val alt_support_url: String,
    val can_download: Boolean,
    val can_edit: Boolean,
    val can_edit_icon: Boolean,
    val can_edit_tags: Boolean,
    val can_hard_delete: Boolean,
    val can_soft_delete: Boolean,
    val can_view_description_attachments: Boolean,
    val currency: String,
    val custom_fields: CustomFieldsX,
    val download_count: Int,
    val external_url: String,
    val icon_url: Any,
    val is_watching: Boolean,
    val last_update: Int,
    val prefix_id: Int,
    val price: String,
    val rating_avg: Int,
    val rating_count: Int,
    val rating_weighted: Int,
    val resource_category_id: Int,
    val resource_date: Int,
    val resource_id: Int,
    val resource_state: String,
    val resource_type: String,
    val tag_line: String,
    val tags: List<String>,
    val title: String,
    val user_id: Int,
    val username: String,
    val view_count: Int,
    val view_url: String
)
