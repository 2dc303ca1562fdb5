/*
 * Shows the platform's Build.VERSION fields as plain rows on a settings screen, each titled with
 * the field name and carrying its value as text in the summary. onCreatePreferences builds each
 * row with the project's own Preference, so long summaries wrap, and appends it to the screen at
 * once, so rows appear in the order they are created. Two rows depend on the running API level and
 * are skipped on older devices.
 */
package project.settings.fragments

import android.os.Build
import android.os.Bundle

import androidx.appcompat.content.res.AppCompatResources

import project.R
import project.settings.preferences.Preference

class VersionFragment : Fragment(R.xml.settings_version) {

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    // Rows are added only after the base setup, so they follow whatever the screen already holds.
    super.onCreatePreferences(savedInstanceState, rootKey)
    Preference(requireContext()).also {
      it.icon = AppCompatResources.getDrawable(it.context, R.drawable.ic_android)
      it.title = "Release"
      it.summary = Build.VERSION.RELEASE
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.icon = AppCompatResources.getDrawable(it.context, R.drawable.ic_api)
      it.title = "SDK"
      it.summary = Build.VERSION.SDK_INT.toString()
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.icon = AppCompatResources.getDrawable(it.context, R.drawable.ic_security)
      it.title = "Security patch"
      it.summary = Build.VERSION.SECURITY_PATCH
      preferenceScreen.addPreference(it)
    }
    // From here on, rows carry only a title and a summary, with no icon.
    Preference(requireContext()).also {
      it.title = "Incremental"
      it.summary = Build.VERSION.INCREMENTAL
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Codename"
      it.summary = Build.VERSION.CODENAME
      preferenceScreen.addPreference(it)
    }
    Preference(requireContext()).also {
      it.title = "Base OS"
      it.summary = Build.VERSION.BASE_OS
      preferenceScreen.addPreference(it)
    }
    // RELEASE_OR_PREVIEW_DISPLAY exists only from API 33, so this row is not built below that
    // level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      Preference(requireContext()).also {
        it.title = "Release or preview display"
        it.summary = Build.VERSION.RELEASE_OR_PREVIEW_DISPLAY
        preferenceScreen.addPreference(it)
      }
    }
    Preference(requireContext()).also {
      it.title = "Preview SDK version"
      it.summary = Build.VERSION.PREVIEW_SDK_INT.toString()
      preferenceScreen.addPreference(it)
    }
    // MEDIA_PERFORMANCE_CLASS exists only from API 31.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      Preference(requireContext()).also {
        it.title = "Media performance class"
        it.summary = Build.VERSION.MEDIA_PERFORMANCE_CLASS.toString()
        preferenceScreen.addPreference(it)
      }
    }
  }
}
