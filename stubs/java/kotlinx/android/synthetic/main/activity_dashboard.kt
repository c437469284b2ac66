// Stands in for the withdrawn kotlin-android-extensions plugin's synthetic view accessors.
package kotlinx.android.synthetic.main.activity_dashboard

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import com.prilavo.driver.android.R

/**
 * Finds anew each access; the plugin caches views.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)!!
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)!!
