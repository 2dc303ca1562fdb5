package project

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: launches MainActivity on the emulated phone under Robolectric and prints the toolbar
 * title and the rows of the root screen. Run it with `mvn -B test -Dtest=Start` (-Dmodel=… picks
 * another model of assets/supported_devices.csv).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launch(System.getProperty("model", "Pixel 7"))
        println(activity.supportActionBar?.title)
        activity.rows().forEach(::println)
    }
}
