package project

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheDeviceAndTheRootRows() {
        val activity = launch()
        assertEquals("Pixel 7 – Google", activity.supportActionBar?.title.toString())
        assertEquals(listOf(
            "Google Pixel 7: Pixel 7",
            "Android 15: API 35 – 2024-08-05",
            "Storage: ≃ 128 GB",
            "RAM: ≃ 8 GB",
            "SoC: panther GS201",
            "GPU:  ",
            "Display: 2399 × 1078 – 60Hz – 6.3”",
            "Configuration: sw411dp",
            "Features: "
        ), activity.rows())
    }

    @Test
    fun aBrandInTheNameIsLeftOut() {
        val activity = launch("LE2123")
        assertEquals("9 Pro – OnePlus", activity.supportActionBar?.title.toString())
    }

    @Test
    fun storageAndRamRowsSwitchOnEachClick() {
        val activity = launch()
        val storage = activity.row("Storage")
        val ram = activity.row("RAM")
        storage.performClick()
        ram.performClick()
        assertEquals("119.21 GB", storage.summary)
        assertEquals("7.26 GB", ram.summary)
        storage.performClick()
        ram.performClick()
        assertEquals("≃ 128 GB", storage.summary)
        assertEquals("≃ 8 GB", ram.summary)
    }

    @Test
    fun androidAndFeaturesRowsOpenTheirScreensAndBackReturns() {
        val activity = launch()
        assertEquals("Release: 15", activity.open("Android")[0])
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals("Storage: ≃ 128 GB", activity.rows()[2])

        assertEquals(listOf(
            "Bluetooth: Yes", "Bluetooth Low Energy: No", "GPS: No", "NFC: Yes", "IR: No",
            "Wi-Fi: Yes", "Wi-Fi 5GHz: No", "Wi-Fi 6GHz: No", "Wi-Fi 60GHz: No", "Ultra-wideband: No"
        ), activity.open("Features"))
        activity.onSupportNavigateUp()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(9, activity.rows().size)
    }
}
