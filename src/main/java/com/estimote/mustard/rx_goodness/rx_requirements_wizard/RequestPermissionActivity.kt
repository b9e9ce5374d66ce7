/*
 * Asks the user for one runtime permission named in the launch intent, optionally showing a
 * rationale dialog first, and reports the outcome as the activity result. Callers build the launch
 * intent with createIntent, which stores the permission and three dialog texts as string extras
 * that the private getters read back with the same keys. onCreate either shows the rationale
 * dialog or requests the permission directly. The system answer arrives in
 * onRequestPermissionsResult, which sets the granted or denied result and finishes.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog

import com.estimote.mustard.R

@TargetApi(Build.VERSION_CODES.M)
class RequestPermissionActivity : Activity(), ActivityCompat.OnRequestPermissionsResultCallback {

    companion object {

        /**
         * Only passed to requestPermissions; the result handler matches callbacks by permission
         * name rather than by this code.
         */
        private val REQUEST_PERMISSION_CODE = 1001

        /**
         * Each key is shared by createIntent and its matching getter, so both sides always read
         * and write the same extra.
         */
        private val PERMISSION_TO_REQUEST_KEY = "PERMISSION_TO_REQUEST"
        private val RATIONALE_TITLE_KEY = "rationale_title"
        private val RATIONALE_MESSAGE_KEY = "rationale_message"
        private val RATIONALE_POSITIVE_BUTTON_KEY = "rationale_positive_button"

        val REQUEST_CODE = 666
        /**
         * RESULT_FIRST_USER keeps the granted result distinct from RESULT_OK.
         */
        val PERMISSION_GRANTED_RESULT = Activity.RESULT_FIRST_USER
        /**
         * Equals RESULT_CANCELED, which the caller also receives if the activity finishes without
         * calling setResult.
         */
        val PERMISSION_DENIED_RESULT = Activity.RESULT_CANCELED

        /**
         * The three dialog texts are read only when the rationale dialog is shown; the permission
         * string is read on every path.
         */
        fun createIntent(context: Context, permissionToRequest: String, rationaleTitleText: String,
                         rationaleMessageText: String, rationalePositiveButtonText: String): Intent =
                Intent(context, RequestPermissionActivity::class.java)
                        .putExtra(PERMISSION_TO_REQUEST_KEY, permissionToRequest)
                        .putExtra(RATIONALE_TITLE_KEY, rationaleTitleText)
                        .putExtra(RATIONALE_MESSAGE_KEY, rationaleMessageText)
                        .putExtra(RATIONALE_POSITIVE_BUTTON_KEY, rationalePositiveButtonText)

        /**
         * getStringExtra yields null when the extra is absent.
         */
        private fun getPermission(wrappedIntent: Intent) = wrappedIntent.getStringExtra(PERMISSION_TO_REQUEST_KEY)

        private fun getRationaleTitle(wrappedIntent: Intent) = wrappedIntent.getStringExtra(RATIONALE_TITLE_KEY)

        private fun getRationaleMessage(wrappedIntent: Intent) = wrappedIntent.getStringExtra(RATIONALE_MESSAGE_KEY)

        private fun getRationalePositiveButton(wrappedIntent: Intent) = wrappedIntent.getStringExtra(RATIONALE_POSITIVE_BUTTON_KEY)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The rationale check is true when the user denied the permission before without choosing
        // never ask again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, getPermission(intent))) {
            buildPermissionRationaleDialog(
                    this,
                    DialogInterface.OnClickListener { _, _ ->  // Positive button asks for the permission again
                        ActivityCompat.requestPermissions(this, arrayOf(getPermission(intent)), REQUEST_PERMISSION_CODE)
                    },
                    DialogInterface.OnCancelListener {  // If the user decide to cancel the dialog then ask the permission without rationale
                        ActivityCompat.requestPermissions(this, arrayOf(getPermission(intent)), REQUEST_PERMISSION_CODE)
                    }
            ).show()
        } else {
            // Either the first time asking the user, or they click on never again checkbox
            ActivityCompat.requestPermissions(this, arrayOf(getPermission(intent)), REQUEST_PERMISSION_CODE)
        }
    }

    /**
     * Example: permissions = [P] and grantResults = [PERMISSION_GRANTED] finishes granted, while
     * [PERMISSION_DENIED] finishes denied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Callbacks that do not mention our permission are ignored and the activity stays open; an interrupted
        // request comes back with empty arrays and finishes denied.
        if (permissions.isEmpty() || permissions.contains(getPermission(intent))) {
            if (grantResults.isEmpty()) {
                return finishWithPermissionDenied()
            }
            when {
                // Only the first entry is read, which matches the single permission requested in
                // onCreate.
                grantResults.first() == PackageManager.PERMISSION_GRANTED -> finishWithPermissionGranted()
                else -> finishWithPermissionDenied()
            }
        }
    }

    private fun finishWithPermissionGranted() {
        // setResult comes before finish so the value is delivered to the caller.
        setResult(PERMISSION_GRANTED_RESULT)
        finish()
    }

    private fun finishWithPermissionDenied() {
        setResult(PERMISSION_DENIED_RESULT)
        finish()
    }

    private fun buildPermissionRationaleDialog(
            activity: Activity,
            onGranted: DialogInterface.OnClickListener,
            onCancel: DialogInterface.OnCancelListener): AlertDialog.Builder {
        // Returns the builder, and onCreate calls show on it; because the dialog is cancelable,
        // pressing back runs onCancel, which still requests the permission.
        return AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(getRationaleTitle(intent))
                .setMessage(getRationaleMessage(intent))
                .setPositiveButton(getRationalePositiveButton(intent), onGranted)
                .setOnCancelListener(onCancel)
                .setCancelable(true)
    }
}
