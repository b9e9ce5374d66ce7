package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.Manifest
import android.app.Activity
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

/**
 * Android Things grants permissions on installation and has no one to ask, so this checks the location permission.
 */
class AndroidThingsLocationPermissionFulfillRequirementSpell(sdkInt: Int) : Spell(Requirement.LOCATION_PERMISSION) {

    override fun cast(activity: Activity, onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) =
        onResult(activity.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION))
}
