package project

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/**
 * The FAB's workflow, through the stand-in for devicespecs.example in stubs/, started afresh for
 * each test.
 */
@RunWith(RobolectricTestRunner::class)
class PublishTest {
    private lateinit var server: Process

    /** Starts the stand-in with these arguments and waits until it serves. */
    private fun serve(vararg args: String) {
        server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DeviceSpecsServer.java", *args)
            .redirectErrorStream(true).start()
        assertEquals("devicespecs.example stand-in serving on https://127.0.0.1:443",
            server.inputStream.bufferedReader().readLine())
    }

    @After
    fun stop() {
        server.destroy()
        server.waitFor()
    }

    /** Calls the stand-in's API, with a form to post if given. */
    private fun api(path: String, form: String? = null): JSONObject {
        val connection = URL("https://devicespecs.example/api/$path").openConnection() as HttpURLConnection
        connection.setRequestProperty("XF-Api-Key", "test")
        if (form != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    private fun published(): JSONArray = api("resource-categories/5/resources").getJSONArray("resources")

    private fun assertToast(text: String) {
        await { ShadowToast.getTextOfLatestToast() == text }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun publishesANewDeviceThenFindsNoUpdateNeeded() {
        serve()
        launch().publish()
        assertToast("Device published")
        val resource = published().getJSONObject(0)
        val fields = resource.getJSONObject("custom_fields")
        assertEquals("Google Pixel 7", resource.getString("title"))
        assertEquals("128 GB – 8 GB – Pixel 7", resource.getString("tag_line"))
        assertEquals(listOf("Pixel 7", "Google", "Pixel 7", "8", "128", "35", "1.1.0", "true", "2399×1078", "6.3", "411", "914"),
            listOf("android_model", "android_brand", "android_name", "android_ram", "android_storage", "android_api",
                "android_vulkan", "android_wifi", "display_0_resolution", "display_0_size", "config_0_smallest_width",
                "config_0_long_edge").map { fields.getString(it) })

        launch().publish()
        assertToast("No update needed")
        assertEquals(1, published().length())
    }

    @Test
    fun updatesAnOlderDeviceWithWhatChanged() {
        serve()
        api("resources", "resource_category_id=5&title=Seeded&custom_fields[android_model]=Pixel+7&custom_fields[android_api]=33" +
            "&custom_fields[android_ram]=8&custom_fields[android_storage]=64&custom_fields[android_wifi]=true")
        launch().publish()
        assertToast("Device updated")
        val resource = published().getJSONObject(0)
        val fields = resource.getJSONObject("custom_fields")
        assertEquals("Seeded", resource.getString("title"))
        assertEquals(listOf("35", "8", "128", true), listOf(fields.getString("android_api"), fields.getString("android_ram"),
            fields.getString("android_storage"), fields.has("android_battery_capacity")))
    }

    @Test
    fun findsTheDeviceOnALaterPage() {
        serve("0.4.0", "2")
        for (model in listOf("Pixel+6", "SM-G991B", "Pixel+7")) {
            api("resources", "resource_category_id=5&custom_fields[android_model]=$model&custom_fields[android_api]=35" +
                "&custom_fields[android_ram]=8&custom_fields[android_storage]=128&custom_fields[android_battery_capacity]=4355" +
                "&custom_fields[android_wifi]=true")
        }
        launch().publish()
        assertToast("No update needed")
    }

    @Test
    fun aNewerVersionOffersTheUpdateAndDeniesPublishing() {
        serve("0.5.0")
        val activity = launch()
        activity.publish()
        await { activity.findViewById<View>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals("Update available - v0.5.0",
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!.text.toString())
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        assertEquals("https://devicespecs.example/resources/1/", shadowOf(activity).nextStartedActivity.dataString)
        val fab = activity.findViewById<View>(R.id.fab)!!
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        assertToast("Upload denied. Don't use multi windows mode. Update or restart the app.")
    }

    @Test
    fun noBringsTheFabBackAndErrorsAreToldOf() {
        serve("0.4.0", "20", "6")
        val activity = launch()
        activity.publish(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fab)!!.visibility)
        activity.publish()
        assertToast("Failed to download published devices")
        stop()
        activity.publish()
        assertToast("Failed to check for updates")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fab)!!.visibility)
    }

    @Test
    fun aRootedDeviceIsRefused() {
        serve()
        ShadowBuild.setTags("test-keys")
        launch().findViewById<View>(R.id.fab)!!.performClick()
        assertToast("Can't upload rooted device")
    }
}
