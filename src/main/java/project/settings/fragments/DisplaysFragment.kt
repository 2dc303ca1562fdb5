package project.settings.fragments

import android.os.Bundle

import kotlin.math.roundToInt

import project.R
import project.device
import project.round
import project.settings.preferences.Preference

class DisplaysFragment : Fragment(R.xml.settings_displays) {

  /**
   * One row per display: its pixels, its sides and diagonal in inches and in cm, its refresh rate
   * and dynamic range.
   */
  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    super.onCreatePreferences(savedInstanceState, rootKey)
    for (item in device.displays) {
      Preference(requireContext()).also {
        var title = "Display ${item.id}"
        // As on the root screen, the tags only tell several displays apart.
        if (device.displays.size > 1) {
          title += if (item.isCurrent) " – current" else ""
          title += if (item.isDefault) " – default" else ""
        }
        it.title = title
        it.summary = "${item.large} × ${item.small} px\n" +
          "${round(item.largeIn(), 1)}” × ${round(item.smallIn(), 1)}” – ${round(item.diagonalIn(), 1)}”\n" +
          "${round(item.largeCm(), 1)} cm × ${round(item.smallCm(), 1)} cm – ${round(item.diagonalCm(), 1)} cm\n" +
          "${item.refreshRate.roundToInt()}Hz – " + if (item.isHdr) "HDR" else "SDR"
        preferenceScreen.addPreference(it)
      }
    }
  }
}
