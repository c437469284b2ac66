// Stands in for the withdrawn kotlin-android-extensions plugin's synthetic view accessors.
package kotlinx.android.synthetic.main.activity_change_password

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import com.prilavo.driver.android.R

/**
 * Throws if missing; the plugin's accessors give null.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
val Activity.editPassword: EditText get() = findViewById(R.id.editPassword)!!
val Activity.editConPassword: EditText get() = findViewById(R.id.editConPassword)!!
val Activity.buttonUpdate: Button get() = findViewById(R.id.buttonUpdate)!!
