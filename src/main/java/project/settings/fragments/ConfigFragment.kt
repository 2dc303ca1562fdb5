package project.settings.fragments

import android.os.Bundle

import project.R
import project.device
import project.settings.preferences.Preference

/**
 * What Device reads from the configuration, in dp and dpi.
 */
class ConfigFragment : Fragment(R.xml.settings_config) {

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    super.onCreatePreferences(savedInstanceState, rootKey)
    Preference(requireContext()).also {
      it.title = "Smallest width"
      it.summary = device.smallestWidth + " dp"
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Width"
      it.summary = device.width + " dp"
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Height"
      it.summary = device.height + " dp"
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Size"
      it.summary = device.size
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Long"
      it.summary = device.long
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "UI mode"
      it.summary = device.uiMode
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Density"
      it.summary = device.dpi + " dpi"
      preferenceScreen.addPreference(it)
    }
  }
}
