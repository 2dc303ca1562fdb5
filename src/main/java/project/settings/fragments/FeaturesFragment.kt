/*
 * Lists ten hardware features of the device as rows added after the base class inflates the XML
 * resource. Each row takes its summary from yesOrNo applied to a flag read from device. Each row
 * takes its place from an explicit order value, 0 to 9. No row sets a click listener, key or
 * fragment, so none opens a sub-screen or can be looked up by key later.
 */
package project.settings.fragments

import android.os.Bundle
import androidx.appcompat.content.res.AppCompatResources
import project.R
import project.device
import project.settings.preferences.Preference
import project.yesOrNo

class FeaturesFragment : Fragment(R.xml.settings_features) {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run first: the base class builds preferenceScreen from the XML, and every
        // addPreference below appends to that screen.
        super.onCreatePreferences(savedInstanceState, rootKey)

        val preferenceBluetooth = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_bluetooth)
            title = "Bluetooth"
            summary = yesOrNo(device.bluetooth)
            // The preference group places rows by order, not by when they were added, so changing
            // one of these numbers moves that row. Each value is unique and matches the add
            // sequence here.
            order = 0
        }
        preferenceScreen.addPreference(preferenceBluetooth)

        // Bluetooth Low Energy and Ultra-wideband are the only rows created without an icon.
        val preferenceBluetoothLowEnergy = Preference(requireContext()).apply {
            title = "Bluetooth Low Energy"
            summary = yesOrNo(device.bluetoothLowEnergy)
            order = 1
        }
        preferenceScreen.addPreference(preferenceBluetoothLowEnergy)

        val preferenceGps = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_gps_fixed)
            title = "GPS"
            summary = yesOrNo(device.gps)
            order = 2
        }
        preferenceScreen.addPreference(preferenceGps)

        val preferenceNfc = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_nfc)
            title = "NFC"
            summary = yesOrNo(device.nfc)
            order = 3
        }
        preferenceScreen.addPreference(preferenceNfc)

        val preferenceIr = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_settings_remote_outline)
            title = "IR"
            summary = yesOrNo(device.ir)
            order = 4
        }
        preferenceScreen.addPreference(preferenceIr)

        val preferenceWifi = Preference(requireContext()).apply {
            // The four Wi-Fi rows use the 0 to 3 bar drawables in rising band order: plain Wi-Fi,
            // then 5, 6 and 60 GHz.
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_network_wifi_0_bar)
            title = "Wi-Fi"
            summary = yesOrNo(device.wifi)
            order = 5
        }
        preferenceScreen.addPreference(preferenceWifi)

        val preferenceWifi5g = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_network_wifi_1_bar)
            title = "Wi-Fi 5GHz"
            summary = yesOrNo(device.wifi5g)
            order = 6
        }
        preferenceScreen.addPreference(preferenceWifi5g)

        val preferenceWifi6g = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_network_wifi_2_bar)
            title = "Wi-Fi 6GHz"
            summary = yesOrNo(device.wifi6g)
            order = 7
        }
        preferenceScreen.addPreference(preferenceWifi6g)

        val preferenceWifi60g = Preference(requireContext()).apply {
            icon = AppCompatResources.getDrawable(context, R.drawable.ic_network_wifi_3_bar)
            title = "Wi-Fi 60GHz"
            summary = yesOrNo(device.wifi60g)
            order = 8
        }
        preferenceScreen.addPreference(preferenceWifi60g)

        val preferenceUwb = Preference(requireContext()).apply {
            title = "Ultra-wideband"
            summary = yesOrNo(device.uwb)
            order = 9
        }
        preferenceScreen.addPreference(preferenceUwb)
    }
}
