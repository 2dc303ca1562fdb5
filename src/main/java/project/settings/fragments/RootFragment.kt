/*
 * Builds the top-level device info screen from the inflated XML plus rows for device, Android
 * version, storage, RAM, SoC, displays, configuration and features, most opening a sub-screen
 * named by class. The library calls onCreatePreferences before onCreateRecyclerView, so gpuOrder
 * already holds 5 when the posted block adds the GPU row into that gap. Storage and RAM rows swap
 * between approximate and actual sizes on each tap, using local flags captured by their listeners.
 * Building the SoC row also writes device.soc, which other code can read.
 */
package project.settings.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import project.R
import project.device
import project.getCpuName
import project.round
import project.settings.preferences.Preference
import timber.log.Timber
import kotlin.math.roundToInt

class RootFragment : Fragment(R.xml.settings_root) {
    /**
     * Order slot for the GPU row. It stays 0 until onCreatePreferences sets it.
     */
    var gpuOrder = 0

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        Timber.d("onCreatePreferences")
        // Must come before any addPreference, because this call creates preferenceScreen from the
        // XML.
        super.onCreatePreferences(savedInstanceState, rootKey)

        val preferenceDevice = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_device_info)
            title = device.brand + " " + device.name
            summary = device.model
            order = 0
            // Class name of the sub-screen opened when the row is tapped.
            fragment = "project.settings.fragments.BuildFragment"
        }
        preferenceScreen.addPreference(preferenceDevice)

        val preferenceAndroid = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_android)
            title = "Android " + Build.VERSION.RELEASE
            // Shows the API level followed by the security patch string.
            summary = "API " + Build.VERSION.SDK_INT + " – " + Build.VERSION.SECURITY_PATCH
            order = 1
            fragment = "project.settings.fragments.VersionFragment"
        }
        preferenceScreen.addPreference(preferenceAndroid)

        // Captured by the listener below. It is reset on each onCreatePreferences call, so the
        // summary always starts at the approximate value.
        var showsApproximateStorage = true
        val storageApproximate = "≃ ${device.storage} GB"
        val storageActual = "${device.storageActual} GB"
        val preferenceStorage = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_storage)
            title = "Storage"
            summary = storageApproximate
            order = 2
            // Each click switches between the approximate and the actual size
            setOnPreferenceClickListener {
                summary = if (showsApproximateStorage) {
                    storageActual
                } else {
                    storageApproximate
                }
                showsApproximateStorage = !showsApproximateStorage
                // Returning true marks the click as handled.
                true
            }
        }
        preferenceScreen.addPreference(preferenceStorage)

        var showsApproximateRam = true
        val ramApproximate = "≃ ${device.ram} GB"
        val ramActual = "${device.ramActual} GB"
        val preferenceRam = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_ram_slot)
            title = "RAM"
            summary = ramApproximate
            order = 3
            setOnPreferenceClickListener {
                summary = if (showsApproximateRam) {
                    ramActual
                } else {
                    ramApproximate
                }
                showsApproximateRam = !showsApproximateRam
                true
            }
        }
        preferenceScreen.addPreference(preferenceRam)

        // Builds the SoC name, for example HARDWARE "qcom" becomes "Qualcomm", and on Android S or
        // later the SOC_MODEL is appended as "Qualcomm <model>". Other hardware gives "<hardware>
        // <board>", plus the model on S or later.
        var socName = Build.HARDWARE + " " + Build.BOARD
        if (Build.HARDWARE == "qcom") {
            socName = "Qualcomm"
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            socName += " " + Build.SOC_MODEL
        }
        // Stored on the shared device object as well as shown below.
        device.soc = getCpuName(socName)
        val preferenceSoc = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_memory)
            title = "SoC"
            summary = device.soc
            order = 4
            fragment = "project.settings.fragments.CpuFragment"
        }
        preferenceScreen.addPreference(preferenceSoc)

        // Slot kept free for the GPU entry added once the list view exists
        gpuOrder = 5

        val preferenceDisplays = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_screenshot)
            // Singular or plural title, by the number of displays.
            title = if (device.displays.size > 1) {
                "Displays"
            } else {
                "Display"
            }
            // One line per display. For example, refreshRate 119.9 rounds to "120Hz" through
            // roundToInt, and " – HDR" is appended for HDR displays.
            summary = device.displays.joinToString("\n") { item ->
                var s = "${item.large} × ${item.small} – ${item.refreshRate.roundToInt()}Hz – ${round(item.diagonalIn(), 1)}”"
                if (item.isHdr) {
                    s += " – HDR"
                }
                // The current and default tags are added only when there are several displays,
                // since a single display needs no marker.
                if (device.displays.size > 1) {
                    s += if (item.isCurrent) {
                        " – current"
                    } else ""
                    s += if (item.isDefault) {
                        " – default"
                    } else ""
                }
                s
            }
            order = 6
            fragment = "project.settings.fragments.DisplaysFragment"
        }
        preferenceScreen.addPreference(preferenceDisplays)

        val preferenceConfiguration = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_app_settings_alt)
            title = "Configuration"
            // For example, a smallest width of 411 gives "sw411dp".
            summary = "sw" + requireContext().resources.configuration.smallestScreenWidthDp + "dp"
            order = 7
            fragment = "project.settings.fragments.ConfigFragment"
        }
        preferenceScreen.addPreference(preferenceConfiguration)

        val preferenceFeatures = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_wifi)
            title = "Features"
            summary = ""
            order = 8
            fragment = "project.settings.fragments.FeaturesFragment"
        }
        preferenceScreen.addPreference(preferenceFeatures)
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?
    ): RecyclerView {
        Timber.d("onCreateRecyclerView")

        // post runs the block later on the UI thread, after this method has returned the list
        // view.
        return super.onCreateRecyclerView(inflater, parent, savedInstanceState).apply {
            post {
                val preference = Preference(requireContext()).apply {
                    icon = AppCompatResources.getDrawable(context, R.drawable.ic_games)
                    title = "GPU"
                    summary = device.glVendor + " " + device.glRenderer
                    // Slot 5 lies between SoC (4) and Displays (6).
                    order = gpuOrder
                    fragment = "project.settings.fragments.GpuFragment"
                    // The key lets the next list-view creation find this row and remove it.
                    key = "gpu"
                }
                // The list view is made again on return from a sub-screen: the entry is replaced,
                // not added twice.
                preferenceScreen.findPreference<Preference>("gpu")?.let { preferenceScreen.removePreference(it) }
                preferenceScreen.addPreference(preference)
            }
        }
    }
}
