// Stands in for the withdrawn kotlin-android-extensions plugin's synthetic view accessors.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.prilavo.driver.android.R

/**
 * Looks views up uncached and throws when absent; the plugin cached them and gave null.
 */
val Activity.editEmail: EditText get() = findViewById(R.id.editEmail)!!
val Activity.editPassword: EditText get() = findViewById(R.id.editPassword)!!
val Activity.buttonLogin: Button get() = findViewById(R.id.buttonLogin)!!
val Activity.textCreateAccount: TextView get() = findViewById(R.id.textCreateAccount)!!
val Activity.textForgotPassword: TextView get() = findViewById(R.id.textForgotPassword)!!
