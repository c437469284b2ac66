/*
 * String codes are instance properties needing a Constant object; the request codes sit in a
 * nested companion, reachable without one.
 */
package com.prilavo.driver.android.util

class Constant {

    val SUCCESS = "1"
    val DEVICE_TYPE = "1"
    val USER_TYPE_DRIVER = "1"

    interface PERMISSIONS_REQUEST_CODE {
        companion object {
            val REQUEST_CODE_PICK_IMAGE_FROM_CAMERA = 3214
            val REQUEST_CODE_PICK_IMAGE_FROM_GALLERY = 3215
            val REQUEST_CODE_STORAGE_CAMERA = 3217
            val REQUEST_CODE_STORAGE = 3219
        }
    }

}
