// Stands in for the withdrawn kotlin-android-extensions plugin's synthetic view accessors.
package kotlinx.android.synthetic.main.activity_forgot_password

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import com.prilavo.driver.android.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
val Activity.editEmail: EditText get() = findViewById(R.id.editEmail)!!
val Activity.buttonSubmit: Button get() = findViewById(R.id.buttonSubmit)!!
