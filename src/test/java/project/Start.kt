package project

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The start: launches MainActivity on the emulated phone under Robolectric and prints the toolbar
 * title and the rows of the root screen. Run it with `mvn -B test -Dtest=Start` (-Dmodel=… picks
 * another model of assets/supported_devices.csv). With -Dpublish it then taps the FAB and Yes, and
 * prints how the upload ends: its last toast, or the snackbar.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launch(System.getProperty("model", "Pixel 7"))
        println(activity.supportActionBar?.title)
        activity.rows().forEach(::println)
        if (System.getProperty("publish") != null) {
            activity.publish()
            val snackbar = { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
            await {
                snackbar() != null || ShadowToast.getTextOfLatestToast() !in
                    listOf(null, "Device already published", "Updating device specs…")
            }
            println(snackbar()?.text ?: ShadowToast.getTextOfLatestToast() ?: "No answer from devicespecs.example")
        }
    }
}
