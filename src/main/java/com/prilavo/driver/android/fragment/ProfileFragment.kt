/*
 * Lets a signed-in user edit their name, phone and email, pick a new profile picture, and send all
 * of it to the server in one update request. Stored user data from UserPreference fills the form
 * when the view is created. The update button validates the fields, then builds a request, adding
 * the cropped picture as a multipart part when one exists. A picture comes from the camera or the
 * gallery after a permission check and passes through the crop screen; only the crop result sets
 * the preview and the file to upload. A response whose status equals SUCCESS replaces the stored
 * user and posts a sticky UserRefresh event.
 */
package com.prilavo.driver.android.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.demo.kotlin.util.isNetworkAvailable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.theartofdev.edmodo.cropper.CropImage
import com.prilavo.driver.android.R
import com.prilavo.driver.android.activity.ChangePasswordActivity
import com.prilavo.driver.android.api.APIHelper
import com.prilavo.driver.android.api.RxJava2APICallback
import com.prilavo.driver.android.api.RxJava2ApiCallHelper
import com.prilavo.driver.android.api.request.UpdateUserProfileRequest
import com.prilavo.driver.android.api.response.LoginResponse
import com.prilavo.driver.android.api.service.UserService
import com.prilavo.driver.android.base.BaseFragment
import com.prilavo.driver.android.constant.SUCCESS
import com.prilavo.driver.android.model.UserRefresh
import com.prilavo.driver.android.util.CircularImageView
import com.prilavo.driver.android.util.Constant.PERMISSIONS_REQUEST_CODE.Companion.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA
import com.prilavo.driver.android.util.Constant.PERMISSIONS_REQUEST_CODE.Companion.REQUEST_CODE_PICK_IMAGE_FROM_GALLERY
import com.prilavo.driver.android.util.FileUtils
import com.prilavo.driver.android.util.PermissionHelper
import com.prilavo.driver.android.util.UserPreference

import io.reactivex.Observable

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

/**
 * Implements View.OnClickListener itself, so the three clickable views wired in initView share one
 * onClick that dispatches by view id.
 */
class ProfileFragment : BaseFragment(), View.OnClickListener {

    /**
     * Cropped picture chosen for upload; it stays null until a crop succeeds, and while null the
     * update request carries no image part.
     */
    private var mImageFile: File? = null

    // The file the camera writes into; mImageFile takes a picture only once it has been cropped.
    private var mCameraFile: File? = null

    /**
     * Set in initView from the stored user; because it is lateinit, reading it before the view is
     * created throws.
     */
    lateinit var loginData: LoginResponse.Data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target file when the fragment is recreated while the camera app was
        // open; on a fresh start the bundle is null, and so is the file.
        mCameraFile = savedInstanceState?.getSerializable(EXTRA_FILE) as File?
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that onActivityResult can still find the camera output if the process is killed
        // while the camera is in front.
        outState.putSerializable(EXTRA_FILE, mCameraFile)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Storage-only set for the gallery path; cameraGalleryPermissions below adds CAMERA for the
     * capture path.
     */
    private var galleryPermissions =
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

    private val cameraGalleryPermissions =
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )


    private fun initView() {

        //get updated data from preference
        loginData = UserPreference.getInstance(mBaseAppCompatActivity).getUserData()!!


        editProfileFullName.setText(loginData.name)
        editProfileEmail.setText(loginData.email)

        //load image on ui
        val requestManager: RequestManager = Glide.with(mBaseAppCompatActivity)
        requestManager.load(loginData.profileImage).into(imageProfile)

        // Shows a fixed prefix followed by the user id; for example, id 57 shows "My code is:
        // DRAI-57".
        editCode.setText("My code is: DRAI-" + loginData.id)

        editProfileMobile.setText("91-")
        Selection.setSelection(editProfileMobile.text, editProfileMobile.text.length)

        // Final text is the prefix plus the stored phone, e.g. "91-9876543210". The listener below
        // is attached only after this, so these setText calls do not reach it.
        editProfileMobile.setText("91-" + loginData.phone)

        //attach listener
        editProfileMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // If an edit removes part of the prefix, e.g. leaving "91", the field is reset to just
            // "91-" with the cursor at its end, which also drops any digits that followed. The
            // reset text starts with "91-", so the nested change event does not reset it again.
            // Because the dash always survives, the split("-")[1] calls in validation and in the
            // request always find a second element.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // keep the country prefix in front of the number
                if (!s.toString().startsWith("91-")) {
                    editProfileMobile.setText("91-")
                    Selection.setSelection(editProfileMobile.text, editProfileMobile.text.length)
                }
            }
        })

        // The OR keeps the view's existing paint flags and only adds underlining.
        textChangePassword.setPaintFlags(textChangePassword.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)

        buttonUpdate.setOnClickListener(this)
        textChangePassword.setOnClickListener(this)
        imageProfile.setOnClickListener(this)
    }


    companion object {

        val EXTRA_FILE_URI = "EXTRA_FILE_URI"
        val EXTRA_FILE = "EXTRA_FILE"

        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The keyboard is hidden first; the request is sent only when every check in
            // isUserValidation passes.
            R.id.buttonUpdate -> {
                hideKeyBoard()
                if (isUserValidation()) {
                    callApiToUpdateProfile()
                }
            }
            R.id.textChangePassword -> {
                startActivity(ChangePasswordActivity.getActivityIntent(mBaseAppCompatActivity))
            }

            R.id.imageProfile -> {
                openBottomSheet()
            }
        }
    }

    private fun callApiToUpdateProfile() {

        // Data is an inner class of the request, so it is created from the request instance and
        // then attached with setData.
        val updateUserProfileRequest = UpdateUserProfileRequest()
        val data = updateUserProfileRequest.Data()

        data.setEmail(editProfileEmail.text.toString().trim())
        data.setName(editProfileFullName.text.toString())
        // Sends only the text between the first and second dash, e.g. "91-9876543210" gives
        // "9876543210"; anything after a further dash is dropped.
        data.setPhone(editProfileMobile.text.toString().split("-")[1])
        // The id is read again from preferences rather than from loginData. If no user is stored,
        // the safe call yields null and toString() turns it into the string "null".
        data.setUserId(UserPreference.getInstance(mBaseAppCompatActivity).getUserData()?.id.toString())
        updateUserProfileRequest.setData(data)

        val observable: Observable<JsonObject>

        if (mImageFile != null) {
            val servicePartImage = RequestBody.create(
                MediaType.parse("image/*"),
                mImageFile!!
            )

            // The form field is named "profile_image" and carries the cropped file's own name.
            val profilePic =
                MultipartBody.Part.createFormData(
                    "profile_image",
                    mImageFile!!.name,
                    servicePartImage
                )

            observable = APIHelper.provideService(UserService::class.java)
                .updateUserProfile(profilePic, updateUserProfileRequest)
        } else {
            // Without a cropped picture the image part is passed as null, and only the text fields
            // are sent.
            observable = APIHelper.provideService(UserService::class.java)
                .updateUserProfile(null, updateUserProfileRequest)
        }


        // The progress dialog is shown before the call starts and hidden at the top of both
        // callbacks below.
        showProgressDialog()
        disposable =
            RxJava2ApiCallHelper.call(
                observable,
                object : RxJava2APICallback<JsonObject> {
                    override fun onSuccess(response: JsonObject) {
                        hideProgressDialog()
                        val loginResponse =
                            Gson().fromJson(response, LoginResponse::class.java)

                        // A null message in the response throws here.
                        showToast(loginResponse.message!!)

                        if (loginResponse.status.equals(SUCCESS)) {
                            // Only a successful update replaces the stored user with the server's data.
                            UserPreference.getInstance(mBaseAppCompatActivity).setUserData(loginResponse.data!!)
                            // Sticky posting keeps the last UserRefresh, so a subscriber that
                            // registers later still receives it.
                            EventBus.getDefault().postSticky(UserRefresh(true))
                        }

                    }

                    override fun onFailed(throwable: Throwable) {
                        hideProgressDialog()
                        showToast(R.string.something_went_wrong)
                    }
                }
            )
    }

    /**
     * Checks run in order and stop at the first failure, focusing the offending field: network,
     * all three fields empty together, then name, phone presence, phone length, email presence and
     * email format.
     */
    private fun isUserValidation(): Boolean {

        // Check Internet Connectivity
        if (!isNetworkAvailable()) {
            showNoNetworkToast()
            return false
        }

        // The combined message shows only when all three fields are empty; if any one is filled,
        // the per-field checks below decide.
        if (TextUtils.isEmpty(editProfileFullName.text.trim())
            &&
            TextUtils.isEmpty(editProfileMobile.text.trim().split("-")[1])
            &&
            TextUtils.isEmpty(editProfileEmail.text)
        ) {
            showToast(R.string.enter_all)
            return false
        }

        if (TextUtils.isEmpty(editProfileFullName.text.trim())) {
            editProfileFullName.requestFocus()
            showToast(R.string.enter_fullname)
            return false
        }

        // "91-" splits to ["91", ""], so an untouched prefix counts as an empty phone.
        if (TextUtils.isEmpty(editProfileMobile.text.trim().split("-")[1])) {
            editProfileMobile.requestFocus()
            showToast(R.string.enter_mobile_number)
            return false
        }

        // The number after the prefix must be exactly 10 characters: "91-98765" fails and
        // "91-9876543210" passes.
        if (editProfileMobile.text.trim().split("-")[1].length != 10) {
            editProfileMobile.requestFocus()
            showToast(R.string.enter_valid_mobile_number)
            return false
        }

        if (TextUtils.isEmpty(editProfileEmail.text.trim())) {
            editProfileEmail.requestFocus()
            showToast(R.string.email_empty)
            return false
        }

        // Matches the trimmed text against the platform's EMAIL_ADDRESS pattern.
        if (!Patterns.EMAIL_ADDRESS.matcher(editProfileEmail.text.trim()).matches()) {
            editProfileEmail.requestFocus()
            showToast(R.string.email_error)
            return false
        }


        return true
    }


    /**
     * The dialog offers camera or gallery. Each option acts at once when its permissions are
     * already held, or requests them otherwise, and the dialog closes in both cases.
     */
    private fun openBottomSheet() {

        val bottomSheetDialog = BottomSheetDialog(mBaseAppCompatActivity)
        val bottomSheetView =
            LayoutInflater.from(mBaseAppCompatActivity)
                .inflate(R.layout.layout_choose_image_from, null)
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()

        //listeners
        bottomSheetView.findViewById<TextView>(R.id.tvCamera).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (PermissionHelper.hasPermissions(mBaseAppCompatActivity, cameraGalleryPermissions)) {
                    captureImageFromCamera()
                } else {
                    // Request code 0 marks the camera path in onRequestPermissionsResult; any
                    // other code there leads to the gallery.
                    PermissionHelper.requestPermissions(
                        this@ProfileFragment,
                        cameraGalleryPermissions,
                        0
                    )

                }
                bottomSheetDialog.dismiss()
            }

        })

        bottomSheetView.findViewById<TextView>(R.id.tvGallery).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The gallery option needs only the storage permissions.
                if (PermissionHelper.hasPermissions(mBaseAppCompatActivity, galleryPermissions)) {
                    selectImageFromGallery()
                } else {
                    PermissionHelper.requestPermissions(this@ProfileFragment, galleryPermissions, 1)
                }
                bottomSheetDialog.dismiss()
            }

        })


    }

    private fun captureImageFromCamera() {

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The grant flags let the camera app read and write the FileProvider URI it is given.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        // The file is kept in mCameraFile before launching the camera, because EXTRA_OUTPUT makes
        // the camera write into it. onActivityResult then reads it from there. The authority must
        // match the FileProvider declared for this package.
        mCameraFile = createImageFile(mBaseAppCompatActivity)
        val packageName = mBaseAppCompatActivity.packageName
        val imageUri = FileProvider.getUriForFile(
            mBaseAppCompatActivity,
            "$packageName.fileprovider", mCameraFile!!
        )

        // These two extras travel with the intent, but only EXTRA_OUTPUT tells the camera where to
        // write.
        takePictureIntent.putExtra(EXTRA_FILE_URI, imageUri)
        takePictureIntent.putExtra(EXTRA_FILE, mCameraFile)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(takePictureIntent, REQUEST_CODE_PICK_IMAGE_FROM_CAMERA)

    }


    /**
     * createTempFile creates an empty file at once and inserts random characters between prefix
     * and suffix, giving names of the form IMAGE_<yyyyMMdd_HHmmss><random>.jpeg in the app's
     * external Pictures directory. Two calls within the same second therefore still get distinct
     * files.
     */
    private fun createImageFile(context: Context): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMAGE_$timeStamp"
        val storageDir: File = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpeg", /* suffix */
            storageDir      /* directory */
        )
    }

    /**
     * Results chain together: a camera or gallery result starts the crop screen, and the crop
     * result, delivered back here, sets the preview and mImageFile. Camera and gallery results
     * other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PICK_IMAGE_FROM_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {

                val uri: Uri?
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    uri = FileProvider.getUriForFile(mBaseAppCompatActivity, "com.prilavo.driver.android.fileprovider", mCameraFile!!)
                } else {
                    uri = FileUtils.getUri(mCameraFile)
                }

                // Passing this fragment makes the crop result return to this onActivityResult
                // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(uri).start(mBaseAppCompatActivity, this)
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // The gallery returns the chosen image's URI in the result intent's data.
                val uri : Uri? = data?.data
                CropImage.activity(uri).start(mBaseAppCompatActivity, this)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The result is read before resultCode is checked; after a cancelled crop it is simply
            // not used.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                imageProfile.setImageURI(resultUri)
                // The preview and the upload file both derive from the same cropped URI.
                mImageFile = FileUtils.getFile(mBaseAppCompatActivity, resultUri)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.e("ERROR IN PHOTO", result.error.localizedMessage)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each requested permission is checked again with checkSelfPermission instead of reading
        // grantResults; Kotlin's all() returns true for an empty array.
        val hasPermissions = permissions.all {
            return@all ActivityCompat.checkSelfPermission(mBaseAppCompatActivity, it) == PackageManager.PERMISSION_GRANTED
        }

        if (hasPermissions) {
            if (requestCode == 0) {
                captureImageFromCamera()
            } else {
                selectImageFromGallery()
            }
        } else {
            // Depending on PermissionHelper.shouldShowPermissionRationale, either a rationale
            // dialog or an alert is shown. Both use the storage-and-camera message and pass the
            // original request code along.
            if (PermissionHelper.shouldShowPermissionRationale(this, permissions)) {
                PermissionHelper.showRationalDialog(
                    this,
                    getString(R.string.rationale_message_storage_camera),
                    permissions,
                    requestCode
                )
            } else {
                PermissionHelper.showAlertForPermissionRequired(this, getString(R.string.rationale_message_storage_camera), requestCode)
            }
        }

    }


    private fun selectImageFromGallery() {
        val dest = Uri.fromFile(createImageFile(mBaseAppCompatActivity))
        val pickIntent = Intent(Intent.ACTION_PICK)
        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        pickIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        pickIntent.type = "image/*"
        startActivityForResult(pickIntent, REQUEST_CODE_PICK_IMAGE_FROM_GALLERY)
    }

    /**
     * This is the layout that the kotlinx synthetic view references in this class resolve against.
     */
    override fun getLayoutResource(): Int {
        return R.layout.fragment_profile
    }
}
