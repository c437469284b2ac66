/*
 * Permission checks and dialogs run on behalf of a fragment. Every request goes through the
 * fragment, so results come back to its onRequestPermissionsResult with the given request code. OK
 * in the rationale dialog leads back to requestPermissions, so its result arrives the same way.
 * The settings dialog instead starts the app details screen, whose return reaches the fragment's
 * onActivityResult.
 */
package com.prilavo.driver.android.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import com.prilavo.driver.android.R

object PermissionHelper {

    /**
     * True only if every permission is granted; for two permissions with one denied it is false,
     * and an empty array gives true.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermissions(fragment: Fragment, permissions: Array<String>, requestCode: Int) {
        // Called on the fragment, not its activity, so the result is delivered to the fragment.
        fragment.requestPermissions(permissions, requestCode)
    }

    /**
     * True if at least one permission wants a rationale; an empty array gives false. The platform
     * answers false both before the first ask and after a permanent refusal.
     */
    fun shouldShowPermissionRationale(fragment: Fragment, permissions: Array<String>): Boolean =
            permissions.any { fragment.shouldShowRequestPermissionRationale(it) }

    /**
     * Explains why the permissions are wanted; OK asks for them again.
     */
    fun showRationalDialog(fragment: Fragment, message: String, permissions: Array<String>, requestCode: Int) {
        // There is no cancel button; dismissing with back asks for nothing.
        AlertDialog.Builder(fragment.requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> requestPermissions(fragment, permissions, requestCode) }
                .show()
    }

    /**
     * For permissions refused for good: offers the app's settings screen, whose result comes back
     * to the fragment with requestCode.
     */
    fun showAlertForPermissionRequired(fragment: Fragment, message: String, requestCode: Int) {
        // The context is taken before the dialog shows, and the click reads its package name to
        // open this app's own details page.
        val context = fragment.requireContext()
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.settings) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null))
                    // The settings screen reports no grant in its result, so the fragment must
                    // check hasPermissions again in onActivityResult.
                    fragment.startActivityForResult(intent, requestCode)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }
}
