package project

import android.app.ActivityManager
import android.content.DialogInterface
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

/**
 * The host's part: the emulated phone, a Pixel 7 unless another model of
 * assets/supported_devices.csv is given (1080 × 2400 at 420 dpi unless other qualifiers are, 128 GB
 * of storage, 7.8 GB of RAM, Vulkan 1.1, Bluetooth, Wi-Fi, NFC), runs MainActivity as its
 * launcher does.
 */
fun launch(model: String = "Pixel 7", qualifiers: String = "w411dp-h914dp-420dpi"): MainActivity {
    ShadowBuild.setModel(model)
    ShadowBuild.setHardware("panther")
    ShadowBuild.setBoard("panther")
    ShadowBuild.setSystemOnChipManufacturer("Google")
    ShadowBuild.setSystemOnChipModel("GS201")
    RuntimeEnvironment.setQualifiers(qualifiers)
    val application = RuntimeEnvironment.getApplication()
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 31_250_000, 1_000_000, 1_000_000)
    shadowOf(application.getSystemService(ActivityManager::class.java))
        .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 7_800_000_000 })
    val packageManager = shadowOf(application.packageManager)
    packageManager.addSystemAvailableFeature(FeatureInfo().apply {
        name = PackageManager.FEATURE_VULKAN_HARDWARE_VERSION
        version = (1 shl 22) or (1 shl 12)
    })
    for (feature in listOf(PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_WIFI, PackageManager.FEATURE_NFC)) {
        packageManager.setSystemFeature(feature, true)
    }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The screen that the nav host shows now.
 */
fun MainActivity.screen(): PreferenceFragmentCompat {
    val host: Fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!
    return host.childFragmentManager.fragments.last() as PreferenceFragmentCompat
}

private fun MainActivity.preferences(): List<Preference> {
    val screen = screen().preferenceScreen
    return (0 until screen.preferenceCount).map { screen.getPreference(it) }
}

/**
 * Each row of the screen as "title: summary", in the order shown.
 */
fun MainActivity.rows(): List<String> = preferences().sortedBy { it.order }.map { "${it.title}: ${it.summary}" }

/**
 * The row of the screen whose title starts so.
 */
fun MainActivity.row(title: String): Preference = preferences().first { it.title!!.startsWith(title) }

/**
 * Clicks the row and gives the rows of the screen that it opens.
 */
fun MainActivity.open(title: String): List<String> {
    row(title).performClick()
    idle()
    return rows()
}

/**
 * Taps the FAB, then the button of the dialog that it opens.
 */
fun MainActivity.publish(button: Int = DialogInterface.BUTTON_POSITIVE) {
    findViewById<View>(R.id.fab)!!.performClick()
    idle()
    (ShadowDialog.getLatestDialog() as AlertDialog?)?.getButton(button)?.performClick()
    idle()
}

/**
 * Idles the main looper until the condition holds, for 20 s at most.
 */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition() && System.currentTimeMillis() < end) {
        idle()
        Thread.sleep(20)
    }
}
