package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.ActivityResultFragment
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

/**
 * Checks that location services are on and otherwise opens the location settings screen.
 */
class FulfillLocationEnabledRequirementSpell(private val sdkInt: Int) : Spell(Requirement.LOCATION_ENABLED) {

    override fun cast(activity: Activity, onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) {
        if (isLocationEnabled(activity)) return onResult(true)
        // The settings screen returns no result of its own, so the setting is read again when the user comes back.
        ActivityResultFragment.start(activity, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2) {
            onResult(isLocationEnabled(activity))
        }
    }

    private fun isLocationEnabled(context: Context) =
        if (sdkInt >= Build.VERSION_CODES.P) {
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
        } else {
            Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF
        }
}
