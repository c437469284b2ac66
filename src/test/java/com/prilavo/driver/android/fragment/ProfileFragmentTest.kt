/*
 * Robolectric tests for the driver's profile screen, taken from the dashboard's container after
 * its navigation item is selected. Helpers fill the form, press update and read the newest toast,
 * pick a photo source, confirm alerts and answer permission requests. Server round trips go to
 * TestServer and are awaited with idleUntil on a toast or on the stored user. tearDown destroys
 * the activity and clears sticky EventBus events between tests.
 */
package com.prilavo.driver.android.fragment

import android.Manifest.permission.*
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.net.*
import android.os.Looper
import android.provider.*
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.prilavo.driver.android.*
import com.prilavo.driver.android.activity.DashboardActivity
import com.prilavo.driver.android.util.UserPreference
import com.theartofdev.edmodo.cropper.*
import kotlinx.android.synthetic.main.activity_dashboard.*
import kotlinx.android.synthetic.main.fragment_profile.*
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    private val permissions = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
    /**
     * Initializers run in order, so the driver is signed in before the dashboard is set up.
     */
    private val user = signInDriver()
    private val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * Class.cast passes null through, so !! fails setup when the container holds no fragment.
     */
    private val fragment = ProfileFragment::class.java.cast(activity.run {
        select(R.id.nav_my_profile)
        supportFragmentManager.findFragmentById(R.id.container)
    })!!

    @After fun tearDown() {
        controller.destroy()
        EventBus.getDefault().removeAllStickyEvents()
    }

    private fun stored() = UserPreference.getInstance(activity).userData!!
    /**
     * Gives the newest toast right after the click, so it catches validation and offline messages
     * but not later server replies.
     */
    private fun update(): String? {
        fragment.buttonUpdate.performClick()
        return ShadowToast.getTextOfLatestToast()
    }
    private fun fill(name: String = "New Name", mobile: String = "91-1234567890", email: String = "a@b.example") {
        fragment.editProfileFullName.setText(name)
        fragment.editProfileMobile.setText(mobile)
        fragment.editProfileEmail.setText(email)
    }
    private fun choose(option: Int) {
        fragment.imageProfile.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
    }
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun confirm() {
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Answers the activity the request started with each permission's current grant state.
     */
    private fun answerPermissions() {
        assertEquals(permissions.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        val ask = shadowOf(activity).nextStartedActivity
        // Before any grant each entry is PERMISSION_DENIED, -1; after grantPermissions all three
        // are PERMISSION_GRANTED, 0.
        val results = IntArray(3) { activity.checkSelfPermission(permissions[it]) }
        shadowOf(activity).receiveResult(ask, RESULT_OK, Intent(ask).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    }

    @Test fun showsStoredUser() {
        assertEquals(listOf(user.name, user.email, "91-" + user.phone, "My code is: DRAI-" + user.id),
            fragment.run { listOf(editProfileFullName, editProfileEmail, editProfileMobile, editCode) }.map { it.text.toString() })
    }

    @Test fun updateChecksFieldsNetworkAndServer() {
        // Each fill resets the other fields to valid defaults, so each step trips one check.
        fill(name = "  ")
        assertEquals("Please enter your full name", update())
        // Setting this text leaves only the 91- prefix, so the field counts as empty.
        fill(mobile = "1234567890")
        assertEquals("91-", fragment.editProfileMobile.text.toString())
        assertEquals("Please enter your mobile number", update())
        fill(mobile = "91-98765")
        assertEquals("Please enter a 10 digit mobile number", update())
        fill(email = "")
        assertEquals("Please enter your email", update())
        fill(email = "new@")
        assertEquals("Please enter a valid email", update())
        fill()
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val online = manager.activeNetworkInfo
        // With no active network, the offline toast comes before any request.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals("No internet connection", update())
        shadowOf(manager).setActiveNetworkInfo(online)
        // The finally block restarts the server even if idleUntil fails, so later tests still have
        // one.
        TestServer.stop()
        try {
            update()
            idleUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong, please try again" }
        } finally {
            TestServer.start()
        }
        assertEquals(user.name, stored().name)
        // apply changes the user itself; once stored with id 0, the next update gets User not
        // found.
        UserPreference.getInstance(activity).setUserData(user.apply { id = "0" })
        update()
        idleUntil { ShadowToast.getTextOfLatestToast() == "User not found" }
        assertEquals(user.name, stored().name)
    }

    @Test fun updateStoresServerUserAndRefreshesHeader() {
        val email = TestServer.uniqueEmail()
        fill(email = email)
        update()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Profile updated successfully" }
        // The default mobile 91-1234567890 is stored as 1234567890.
        assertEquals(listOf("New Name", email, "1234567890"), stored().run { listOf(name, this.email, phone) })
        // The drawer header's title follows the stored name after a successful update.
        assertEquals("New Name", activity.nav_view.getHeaderView(0).findViewById<TextView>(R.id.textTitle).text)
    }

    @Test fun galleryPhotoIsCroppedShownAndUploaded() {
        // Storage is granted first, so the picker opens without a permission request.
        shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        choose(R.id.tvGallery)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val png = File(activity.cacheDir, "picked.png")
        // The cropper keeps the centred square, so this 40×20 picture becomes 20×20, starting at x
        // 10.
        png.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick, RESULT_OK, Intent().setData(Uri.fromFile(png)))
        val crop = shadowOf(activity).nextStartedActivityForResult.intent
        // Creating the activity runs onCreate, which sets the result that is fed back below.
        val cropper = shadowOf(Robolectric.buildActivity(CropImageActivity::class.java, crop).create().get())
        val before = fragment.imageProfile.drawable
        shadowOf(activity).receiveResult(crop, cropper.resultCode, cropper.resultIntent)
        assertNotSame(before, fragment.imageProfile.drawable!!)
        update()
        idleUntil { stored().profileImage != null }
        val cropped = File(CropImage.getActivityResult(cropper.resultIntent).uri.path!!)
        // Bytes at the stored URL equal the cropped file, so the upload sent it unchanged.
        assertArrayEquals(cropped.readBytes(), URL(stored().profileImage).readBytes())
    }

    @Test fun refusedPermissionsExplainThenCameraOpensAndCancelUploadsNoPhoto() {
        choose(R.id.tvCamera)
        answerPermissions()
        assertEquals(activity.getString(R.string.rationale_message_storage_camera),
            alert().findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm()
        // While shouldShowRequestPermissionRationale is false, confirming opens the app's settings
        // page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        choose(R.id.tvCamera)
        answerPermissions()
        // Once it is true for the camera, confirming leads to a new request, answered below after
        // all three are granted.
        confirm()
        shadowOf(activity.application).grantPermissions(*permissions)
        answerPermissions()
        val camera = shadowOf(activity).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera writes into a Uri from the app's FileProvider authority.
        assertEquals("com.prilavo.driver.android.fileprovider", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        // A cancelled camera leaves no photo, so the update stores no profile image.
        shadowOf(activity).receiveResult(camera, RESULT_CANCELED, null)
        update()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Profile updated successfully" }
        assertNull(stored().profileImage)
    }
}
