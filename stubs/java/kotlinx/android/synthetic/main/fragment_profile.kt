// Stands in for the withdrawn kotlin-android-extensions plugin's synthetic view accessors.
package kotlinx.android.synthetic.main.fragment_profile

import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.prilavo.driver.android.R
import com.prilavo.driver.android.util.CircularImageView

/**
 * Throws when the fragment has no view or lacks the id, and caches nothing; the plugin cached
 * views and gave null in both cases.
 */
val Fragment.imageProfile: CircularImageView get() = view!!.findViewById(R.id.imageProfile)!!
val Fragment.editProfileFullName: EditText get() = view!!.findViewById(R.id.editProfileFullName)!!
val Fragment.editProfileEmail: EditText get() = view!!.findViewById(R.id.editProfileEmail)!!
val Fragment.editProfileMobile: EditText get() = view!!.findViewById(R.id.editProfileMobile)!!
val Fragment.editCode: EditText get() = view!!.findViewById(R.id.editCode)!!
val Fragment.textChangePassword: TextView get() = view!!.findViewById(R.id.textChangePassword)!!
val Fragment.buttonUpdate: Button get() = view!!.findViewById(R.id.buttonUpdate)!!
