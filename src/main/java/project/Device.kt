/*
 * Collects a profile of the device it runs on: identity from a bundled CSV asset, build versions,
 * memory and storage sizes, feature flags, screen configuration and per-display geometry. Build
 * fields are read when the object is created, and the storage and feature properties are
 * recomputed on every read. The fields that reset fills stay empty until reset is called with an
 * Activity. reset clears the display list, then runs device lookup, display enumeration, memory
 * and configuration in that order. Each Display holds pixel sizes and densities for one screen,
 * long side first, and derives physical sizes in inches and centimetres from them.
 */
package project

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sqrt
import timber.log.Timber

class Device {

    // Device profile
    var brand: String = ""
    var name: String = ""
    var device: String = ""
    var model: String = ""
    var soc: String = ""

    // Software profile
    var release: String = Build.VERSION.RELEASE
    var sdk: String = Build.VERSION.SDK_INT.toString()
    var patch: String = Build.VERSION.SECURITY_PATCH

    // System profile
    private val oneK: Double = 1000.0
    private val oneKb: Double = 1024.0
    var ram: String = ""
    var ramActual: String = ""
    val storage: String
        get() {
            // Total size of the data partition in decimal gigabytes, so 128,000,000,000 bytes give
            // 128.0 before ceilPow2 is applied.
            return ceilPow2(StatFs(Environment.getDataDirectory().path).totalBytes.toDouble() / (oneK * oneK * oneK)).toString()
        }
    val storageActual: String
        get() {
            // Same partition in binary units: 128,000,000,000 / 1,073,741,824 is about 119.21,
            // which format receives with 2 as its second argument.
            return format(StatFs(Environment.getDataDirectory().path).totalBytes.toDouble() / (oneKb * oneKb * oneKb), 2)
        }
    var glVendor: String = ""
    var glRenderer: String = ""
    var glExtensions: String = ""
    var glVersion: String = ""
    var vulkanVersion: String = ""

    // Services
    val bluetooth: Boolean
        get() = app.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
    val bluetoothLowEnergy: Boolean
        get() = app.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    val gps: Boolean
        get() = app.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
    val nfc: Boolean
        get() = app.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
    val wifi: Boolean
        get() = app.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)
    /**
     * Each read queries the system again, and a null wifiManager yields false rather than
     * throwing.
     */
    val wifi5g: Boolean
        get() = wifiManager?.is5GHzBandSupported() ?: false
    /**
     * The 6 GHz and 60 GHz queries exist only from Android R and S respectively, so older releases
     * report false without calling them.
     */
    val wifi6g: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) (wifiManager?.is6GHzBandSupported() ?: false) else false
    val wifi60g: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) (wifiManager?.is60GHzBandSupported() ?: false) else false
    val uwb: Boolean
        get() = app.packageManager.hasSystemFeature(PackageManager.FEATURE_UWB)

    val ir: Boolean
        get() = irManager?.hasIrEmitter() ?: false

    // Displays
    private val displayList: MutableList<Display> = mutableListOf()
    /**
     * Read-only type over the same list that reset clears and refills, so holders see it change on
     * the next reset.
     */
    val displays: List<Display>
        get() = displayList
    var smallestWidth: String = ""
    var width: String = ""
    var height: String = ""
    var size: String = ""
    var long: String = ""
    var uiMode: String = ""
    var dpi: String = ""

    /**
     * One display as found by fetchDisplayInfo. large and small are pixel counts of the longer and
     * shorter side, each paired with the dpi measured along that side.
     */
    class Display(
        val id: Int = 0,
        val large: Int = 0,
        val small: Int = 0,
        val largeDpi: Float = 0f,
        val smallDpi: Float = 0f,
        val refreshRate: Float = 0f,
        val isHdr: Boolean = false,
        val isCurrent: Boolean = false,
        val isDefault: Boolean = false
    ) {
        val cmPerInch: Double = 2.54

        /**
         * Worked case: 2400 px at 400 dpi gives 6.0 in, and 1080 px at 400 dpi gives 2.7 in, so
         * the diagonal is sqrt(36 + 7.29) ≈ 6.58 in, or about 16.71 cm.
         */
        fun diagonalIn(): Double {
            return sqrt(largeIn() * largeIn() + smallIn() * smallIn())
        }

        fun diagonalCm(): Double {
            return diagonalIn() * cmPerInch
        }

        /**
         * A zero dpi, as in the default constructor values, makes this division yield Infinity or
         * NaN rather than throw, and that carries into every derived size.
         */
        fun largeIn(): Double {
            return large.toDouble() / largeDpi.toDouble()
        }

        fun smallIn(): Double {
            return small.toDouble() / smallDpi.toDouble()
        }

        fun largeCm(): Double {
            return largeIn() * cmPerInch
        }

        fun smallCm(): Double {
            return smallIn() * cmPerInch
        }
    }

    /**
     * Clearing first keeps repeated calls from appending a second copy of every display, since
     * fetchDisplayInfo only adds. Fields a step does not find, such as an unmatched device row,
     * keep the values from the previous call.
     */
    fun reset(aContext: Activity) {
        displayList.clear()

        fetchDeviceInfo(aContext)
        fetchDisplayInfo(aContext)
        computeRam(aContext)
        getConfiguration(aContext)
    }

    /**
     * Reads the rated capacity through reflection on an internal platform class. Any failure,
     * including a missing class or method or a non-Double result, is logged and reported as 0.0.
     */
    fun batteryCapacity(): Double {
        return try {
            val powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                .getConstructor(Context::class.java)
                .newInstance(app)
            Class.forName("com.android.internal.os.PowerProfile")
                .getMethod("getAveragePower", String::class.java)
                .invoke(powerProfile, "battery.capacity") as Double
        } catch (e: Exception) {
            Timber.e(e)
            0.0
        }
    }

    private fun getConfiguration(aContext: Context) {
        val configuration: Configuration = aContext.resources.configuration
        smallestWidth = configuration.smallestScreenWidthDp.toString()
        width = configuration.screenWidthDp.toString()
        height = configuration.screenHeightDp.toString()
        // screenLayout packs several fields into one int, so each when first masks out its own
        // bits. A value matching none of the listed constants becomes unknown.
        size = when (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_SMALL -> "smll"
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> "nrml"
            Configuration.SCREENLAYOUT_SIZE_LARGE -> "lrg"
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> "xlrg"
            Configuration.SCREENLAYOUT_SIZE_UNDEFINED -> "undefined"
            else -> "unknown"
        }
        long = when (configuration.screenLayout and Configuration.SCREENLAYOUT_LONG_MASK) {
            Configuration.SCREENLAYOUT_LONG_NO -> "notlong"
            Configuration.SCREENLAYOUT_LONG_YES -> "long"
            Configuration.SCREENLAYOUT_LONG_UNDEFINED -> "undefined"
            else -> "unknown"
        }
        // Only the type bits are kept, so night-mode bits in uiMode do not change the label.
        uiMode = when (configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) {
            Configuration.UI_MODE_TYPE_NORMAL -> "normal"
            Configuration.UI_MODE_TYPE_DESK -> "desk"
            Configuration.UI_MODE_TYPE_CAR -> "car"
            Configuration.UI_MODE_TYPE_TELEVISION -> "television"
            Configuration.UI_MODE_TYPE_APPLIANCE -> "appliance"
            Configuration.UI_MODE_TYPE_WATCH -> "watch"
            Configuration.UI_MODE_TYPE_VR_HEADSET -> "vrheadset"
            Configuration.UI_MODE_TYPE_UNDEFINED -> "undefined"
            else -> "unknown"
        }
        dpi = configuration.densityDpi.toString()
    }

    private fun computeRam(aContext: Context) {
        val actManager: ActivityManager = aContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        val totalMemory = memInfo.totalMem.toDouble()
        // Rounded to whole decimal gigabytes: 5,800,000,000 bytes give 5.8, which rounds to 6. The
        // actual figure divides by 1024 cubed instead, giving about 5.40.
        ram = round(totalMemory / (oneK * oneK * oneK)).toInt().toString()
        ramActual = format(totalMemory / (oneKb * oneKb * oneKb), 2)
    }

    private fun fetchDeviceInfo(aContext: Context) {
        // The asset is decoded as UTF-16LE. Each row is brand, name, device and model, and limit =
        // 4 keeps any further commas inside the model column.
        aContext.assets.open("supported_devices.csv").use { inputStream ->
            InputStreamReader(inputStream, Charsets.UTF_16LE.name()).use { inputStreamReader ->
                BufferedReader(inputStreamReader).use { bufferedReader ->
                    var line: String? = bufferedReader.readLine()
                    while (line != null) {
                        // Blank lines are skipped so they never reach the column split.
                        if (line.isEmpty()) {
                            line = bufferedReader.readLine()
                            continue
                        }
                        // The first non-empty line whose model column is Build.MODEL wins, and the
                        // loop breaks there.
                        if (line.split(",", limit = 4).getOrNull(3)?.trim() == Build.MODEL) {
                            val entry = line.split(",", limit = 4)
                            brand = entry[0].trim()
                            name = entry[1].trim()
                            device = entry[2].trim()
                            model = entry[3].trim()
                            // Drops a leading brand from the marketing name: with brand Google and
                            // name Google Pixel 7, the split gives an empty string and " Pixel 7",
                            // which trims to Pixel 7. brand is used as a regex pattern here.
                            if (name.startsWith(brand)) {
                                val nameParts = name.split(brand.toRegex(), limit = 2)
                                if (nameParts.size > 1) {
                                    name = nameParts[1].trim().trim('_')
                                }
                            }
                            break
                        }
                        line = bufferedReader.readLine()
                    }
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun fetchDisplayInfo(aContext: Activity) {
        val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            aContext.display
        } else {
            aContext.windowManager.defaultDisplay
        }
        val displayManager = aContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        for (iter in displayManager.displays) {
            val metrics = DisplayMetrics()
            iter.getRealMetrics(metrics)
            val small = min(metrics.widthPixels, metrics.heightPixels)
            val large = max(metrics.widthPixels, metrics.heightPixels)
            val smallDpi: Float
            val largeDpi: Float
            // Density is reported per physical axis, so in landscape the shorter side is vertical
            // and takes ydpi. Square displays fall to the else branch.
            if (metrics.widthPixels > metrics.heightPixels) {
                smallDpi = metrics.ydpi
                largeDpi = metrics.xdpi
            } else {
                smallDpi = metrics.xdpi
                largeDpi = metrics.ydpi
            }
            var hdr = false
            // isHdr exists from Android O, so earlier releases record false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hdr = iter.isHdr
            }
            Timber.d("Display ID:${iter.displayId} - $large × $small")
            // isCurrent compares with the display the Activity is shown on, and isDefault compares
            // with the platform's default display id.
            displayList.add(Display(iter.displayId, large, small, largeDpi, smallDpi, iter.refreshRate, hdr, display?.displayId == iter.displayId, iter.displayId == android.view.Display.DEFAULT_DISPLAY))
        }
    }
}
