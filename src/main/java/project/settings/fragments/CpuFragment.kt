package project.settings.fragments

import android.os.Build
import android.os.Bundle

import project.R
import project.device
import project.settings.preferences.Preference

class CpuFragment : Fragment(R.xml.settings_cpu) {

  /**
   * The SoC name that the root screen shows, then what it is made of.
   */
  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    super.onCreatePreferences(savedInstanceState, rootKey)
    Preference(requireContext()).also {
      it.title = "SoC"
      it.summary = device.soc
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Hardware"
      it.summary = Build.HARDWARE
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Board"
      it.summary = Build.BOARD
      preferenceScreen.addPreference(it)
    }
    // SOC_MANUFACTURER and SOC_MODEL exist only from API 31.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      Preference(requireContext()).also {
        it.title = "SoC manufacturer"
        it.summary = Build.SOC_MANUFACTURER
        preferenceScreen.addPreference(it)
      }
      Preference(requireContext()).also {
        it.title = "SoC model"
        it.summary = Build.SOC_MODEL
        preferenceScreen.addPreference(it)
      }
    }
  }
}
