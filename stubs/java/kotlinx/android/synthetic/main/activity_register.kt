// Stands in for the withdrawn kotlin-android-extensions plugin's synthetic view accessors.
package kotlinx.android.synthetic.main.activity_register

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.prilavo.driver.android.R

/**
 * Each read repeats findViewById and a missing view throws, where the plugin cached views and gave
 * null.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
val Activity.editFullName: EditText get() = findViewById(R.id.editFullName)!!
val Activity.editMobile: EditText get() = findViewById(R.id.editMobile)!!
val Activity.editEmail: EditText get() = findViewById(R.id.editEmail)!!
val Activity.editPassword: EditText get() = findViewById(R.id.editPassword)!!
val Activity.buttonRegister: Button get() = findViewById(R.id.buttonRegister)!!
val Activity.textAlreadyAccount: TextView get() = findViewById(R.id.textAlreadyAccount)!!
