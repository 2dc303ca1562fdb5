/*
 * Base for these settings screens: inflates the XML preference resource passed to the constructor.
 */
package project.settings.fragments

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

open class Fragment(private val iResId: Int) : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(iResId, rootKey)
    }
}
