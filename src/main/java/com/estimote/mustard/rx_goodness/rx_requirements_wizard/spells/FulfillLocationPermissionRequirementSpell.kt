/*
 * Answers true without asking below API 23, or when fine location is already granted. Otherwise it
 * launches RequestPermissionActivity through ActivityResultFragment and turns the result code it
 * returns into the answer.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.Manifest
import android.app.Activity
import android.os.Build
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.ActivityResultFragment
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequestPermissionActivity
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

/**
 * Asks the user for the location permission through [RequestPermissionActivity].
 */
class FulfillLocationPermissionRequirementSpell(private val sdkInt: Int) : Spell(Requirement.LOCATION_PERMISSION) {

    override fun cast(activity: Activity, onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) {
        // Below API 23 permissions are granted on installation.
        if (sdkInt < Build.VERSION_CODES.M || activity.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return onResult(true)
        }
        // The dialog's title, message and button label are passed as fixed English strings.
        val request = RequestPermissionActivity.createIntent(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                "Location permission", "Nearby beacons can only be found with access to the location.", "OK")
        // Any result code other than PERMISSION_GRANTED_RESULT answers false, so the wizard stops
        // there and reports LOCATION_PERMISSION as missing.
        ActivityResultFragment.start(activity, request, RequestPermissionActivity.REQUEST_CODE) { resultCode ->
            onResult(resultCode == RequestPermissionActivity.PERMISSION_GRANTED_RESULT)
        }
    }
}
