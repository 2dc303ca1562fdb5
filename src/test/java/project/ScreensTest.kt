package project

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDisplayManager

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Test
    fun deviceRowOpensTheBuild() {
        assertEquals(listOf("Brand: Google", "Name: Pixel 7", "Device: panther", "Model: Pixel 7"),
            launch().open("Google"))
    }

    @Test
    fun socRowOpensTheCpu() {
        assertEquals(listOf("SoC: panther GS201", "Hardware: panther", "Board: panther",
            "SoC manufacturer: Google", "SoC model: GS201"), launch().open("SoC"))
    }

    @Test
    fun gpuRowOpensTheGpuAndBackReturns() {
        val activity = launch()
        assertEquals(listOf("Vendor: ", "Renderer: ", "GLES: 0.0", "Vulkan: 1.1.0", "Extensions: "),
            activity.open("GPU"))
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals("GPU:  ", activity.rows()[5])
    }

    @Test
    fun displaysRowOpensEachDisplay() {
        ShadowDisplayManager.addDisplay("w960dp-h540dp-mdpi")
        val activity = launch()
        assertEquals("Displays: 2399 × 1078 – 60Hz – 6.3” – current – default\n960 × 540 – 60Hz – 6.9”",
            activity.rows()[6])
        assertEquals(listOf(
            "Display 0 – current – default: 2399 × 1078 px\n5.7” × 2.6” – 6.3”\n14.5 cm × 6.5 cm – 15.9 cm\n60Hz – SDR",
            "Display 1: 960 × 540 px\n6.0” × 3.4” – 6.9”\n15.2 cm × 8.6 cm – 17.5 cm\n60Hz – SDR"
        ), activity.open("Displays"))
    }

    @Test
    fun configurationRowOpensTheConfiguration() {
        val activity = launch(qualifiers = "w600dp-h960dp-large-long-television-320dpi")
        assertEquals("Configuration: sw600dp", activity.rows()[7])
        assertEquals(listOf("Smallest width: 600 dp", "Width: 600 dp", "Height: 960 dp", "Size: lrg",
            "Long: long", "UI mode: television", "Density: 320 dpi"), activity.open("Configuration"))
    }
}
