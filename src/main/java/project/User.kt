/*
 * Holds one user's profile record as an immutable value: permission and role flags, counts and
 * scores, text fields, and nested avatar, banner, custom-field and birth-date objects.
 */
package project

/**
 * As a data class it compares by every listed property, and copy() gives changed instances; every
 * property is non-null and has no default, so creating one needs a value for each.
 */
data class User(
    val activity_visible: Boolean,
    val age: Int,
    val avatar_urls: AvatarUrls,
    val can_ban: Boolean,
    val can_converse: Boolean,
    val can_edit: Boolean,
    val can_follow: Boolean,
    val can_ignore: Boolean,
    val can_post_profile: Boolean,
    val can_view_profile: Boolean,
    val can_view_profile_posts: Boolean,
    val can_warn: Boolean,
    val custom_fields: CustomFields,
    val custom_title: String,
    val dob: Dob,
    val is_admin: Boolean,
    val is_banned: Boolean,
    val is_discouraged: Boolean,
    val is_followed: Boolean,
    val is_ignored: Boolean,
    val is_moderator: Boolean,
    val is_staff: Boolean,
    val is_super_admin: Boolean,
    val last_activity: Int,
    val location: String,
    val message_count: Int,
    val profile_banner_urls: ProfileBannerUrls,
    val question_solution_count: Int,
    val reaction_score: Int,
    val register_date: Int,
    val secondary_group_ids: List<Int>,
    val signature: String,
    val trophy_points: Int,
    val user_group_id: Int,
    val user_id: Int,
    val user_state: String,
    val user_title: String,
    val username: String,
    val view_url: String,
    val visible: Boolean,
    val vote_score: Int,
    val warning_points: Int,
    val website: String
)
