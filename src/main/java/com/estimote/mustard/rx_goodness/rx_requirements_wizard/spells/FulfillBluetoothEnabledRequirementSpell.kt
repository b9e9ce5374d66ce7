/*
 * Answers at once when there is no adapter (false) or it is already on (true). Otherwise it shows
 * the system enable-Bluetooth request through ActivityResultFragment.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.ActivityResultFragment
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

/**
 * Asks the user to switch Bluetooth on.
 */
class FulfillBluetoothEnabledRequirementSpell(sdkInt: Int) : Spell(Requirement.BLUETOOTH_ENABLED) {

    override fun cast(activity: Activity, onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) {
        val adapter = activity.bluetoothAdapter() ?: return onResult(false)
        if (adapter.isEnabled) return onResult(true)
        // The answer is true only for RESULT_OK; any other result code from the request screen
        // answers false.
        ActivityResultFragment.start(activity, Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1) { resultCode ->
            onResult(resultCode == Activity.RESULT_OK)
        }
    }
}
