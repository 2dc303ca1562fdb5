/*
 * Shows the graphics stack of the device as five rows after the base class inflates its XML
 * resource: GL vendor, renderer and GLES version, the Vulkan version, and the GL extension list.
 * Each summary is read from device once, when the screen is built, and no row reacts to clicks.
 */
package project.settings.fragments

import android.os.Bundle
import project.R
import project.device
import project.settings.preferences.Preference

class GpuFragment : Fragment(R.xml.settings_cpu) {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        val preferenceGlVendor = Preference(requireContext()).apply {
            title = "Vendor"
            summary = device.glVendor
            order = 0
        }
        preferenceScreen.addPreference(preferenceGlVendor)

        val preferenceGlRenderer = Preference(requireContext()).apply {
            title = "Renderer"
            summary = device.glRenderer
            order = 1
        }
        preferenceScreen.addPreference(preferenceGlRenderer)

        val preferenceGlVersion = Preference(requireContext()).apply {
            title = "GLES"
            summary = device.glVersion
            order = 2
        }
        preferenceScreen.addPreference(preferenceGlVersion)

        val preferenceVkVersion = Preference(requireContext()).apply {
            title = "Vulkan"
            summary = device.vulkanVersion
            order = 3
        }
        preferenceScreen.addPreference(preferenceVkVersion)

        val preferenceGlExtensions = Preference(requireContext()).apply {
            title = "Extensions"
            // The extension list comes as one space-separated string. Turning each space into a
            // newline gives one extension per line, so "GL_A GL_B" shows as two lines.
            summary = device.glExtensions.replace(" ", "\n")
            order = 4
        }
        preferenceScreen.addPreference(preferenceGlExtensions)
    }
}
