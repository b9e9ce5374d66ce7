/*
 * Turns Bluetooth on without asking, for Android Things. An adapter that is already on answers at
 * once. Otherwise a state-change receiver and a main-looper timeout wait side by side: the ON
 * broadcast cancels the timeout, unregisters the receiver and answers true. The timeout instead
 * unregisters the receiver and reports a TimeoutException through onError.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Switches Bluetooth on without asking and waits for it to come on, failing with a TimeoutException once the timeout
 * has passed.
 */
class AndroidThingsBluetoothEnabledFulfillRequirementSpell(sdkInt: Int, private val timeout: Long, private val unit: TimeUnit)
    : Spell(Requirement.BLUETOOTH_ENABLED) {

    override fun cast(activity: Activity, onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) {
        // A device without Bluetooth answers false, so the wizard reports BLUETOOTH_ENABLED as
        // missing instead of failing.
        val adapter = activity.bluetoothAdapter() ?: return onResult(false)
        if (adapter.isEnabled) return onResult(true)
        // A new handler is made for each cast, so clearing all its callbacks on success removes
        // only this cast's timeout.
        val timeoutHandler = Handler(Looper.getMainLooper())
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only STATE_ON answers; turning-on and other states are ignored, leaving the
                // timeout to end the wait.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    timeoutHandler.removeCallbacksAndMessages(null)
                    activity.unregisterReceiver(this)
                    onResult(true)
                }
            }
        }
        // Registered before enabling, so the state change cannot be missed.
        activity.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        // If enable() is refused, the receiver is released and the exception is rethrown.
        // RequirementsWizard then passes it to onError, because no answer was given yet.
        try {
            adapter.enable()
        } catch (e: SecurityException) {
            activity.unregisterReceiver(receiver)
            throw e
        }
        // The wait counts from after enable() returns; for example, a timeout of 5 with SECONDS
        // posts the callback 5000 ms later.
        timeoutHandler.postDelayed({
            activity.unregisterReceiver(receiver)
            onError(TimeoutException("Bluetooth was not on after $timeout $unit"))
        }, unit.toMillis(timeout))
    }
}
