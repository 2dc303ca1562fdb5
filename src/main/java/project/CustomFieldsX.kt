/*
 * Holds one flat record of device properties as text, grouped by name prefix into android, config
 * and display fields, with the config and display groups each repeated for indices 0 and 1. Being
 * a data class, it gets value-based equality, hashing, copy and toString from its constructor
 * properties.
 */
package project

/**
 * Every non-null property must be supplied at construction. Only the battery and wireless-feature
 * fields accept null, so those may be absent. No parsing or validation happens here.
 */
data class CustomFieldsX(
    val android_api: String,
    val android_brand: String,
    val android_gl_extensions: String,
    val android_gles: String,
    val android_gpu: String,
    val android_model: String,
    val android_name: String,
    val android_ram: String,
    val android_battery_capacity: String?,
    val android_bluetooth: String?,
    val android_bluetooth_le: String?,
    val android_wifi: String?,
    val android_wifi5g: String?,
    val android_wifi6g: String?,
    val android_wifi60g: String?,
    val android_gps: String?,
    val android_nfc: String?,
    val android_ir: String?,
    val android_uwb: String?,
    val android_release: String,
    val android_soc: String,
    val android_storage: String,
    val android_vulkan: String,
    val config_0_density: String,
    val config_0_long_edge: String,
    val config_0_short_edge: String,
    val config_0_smallest_width: String,
    val config_1_density: String,
    val config_1_long_edge: String,
    val config_1_short_edge: String,
    val config_1_smallest_width: String,
    val display_0_dynamic_range: String,
    val display_0_refresh_rate: String,
    val display_0_resolution: String,
    val display_0_size: String,
    val display_1_dynamic_range: String,
    val display_1_refresh_rate: String,
    val display_1_resolution: String,
    val display_1_size: String
)
