package project.settings.fragments

import android.os.Bundle

import project.R
import project.device
import project.settings.preferences.Preference

/**
 * The device profile that Device reads from supported_devices.csv.
 */
class BuildFragment : Fragment(R.xml.settings_build) {

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    super.onCreatePreferences(savedInstanceState, rootKey)
    Preference(requireContext()).also {
      it.title = "Brand"
      it.summary = device.brand
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Name"
      it.summary = device.name
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Device"
      it.summary = device.device
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Model"
      it.summary = device.model
      preferenceScreen.addPreference(it)
    }
  }
}
