/*
 * A preference row that lifts the one-line limit on its summary, so long values stay readable.
 */
package project.settings.preferences

import android.content.Context
import android.widget.TextView

import androidx.preference.PreferenceViewHolder

class Preference(context: Context) : androidx.preference.Preference(context) {

  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    super.onBindViewHolder(holder)
    // Let long summaries wrap over several lines
    (holder.findViewById(android.R.id.summary) as TextView).also {
      it.isSingleLine = false
      // Up to 100 lines are shown before the summary is cut.
      it.maxLines = 100
    }
  }
}
