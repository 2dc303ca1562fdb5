package project.databinding

import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import project.R

/**
 * The views of layout activity_main that the activity uses.
 */
class ActivityMainBinding(
    val root: CoordinatorLayout,
    val toolbar: Toolbar,
    val fab: FloatingActionButton
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false) as CoordinatorLayout
            return ActivityMainBinding(root, root.findViewById(R.id.toolbar)!!, root.findViewById(R.id.fab)!!)
        }
    }
}
