package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.Manifest
import android.app.Activity
import android.os.Build
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

/**
 * Android Things grants permissions on installation and has no one to ask, so this checks the Bluetooth permissions:
 * scan and connect from API 31, Bluetooth and its admin before.
 */
class AndroidThingsBluetoothPermissionFulfillRequirement(private val sdkInt: Int) : Spell(Requirement.BLUETOOTH_PERMISSION) {

    override fun cast(activity: Activity, onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) =
        onResult(if (sdkInt >= Build.VERSION_CODES.S) {
            activity.hasPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            activity.hasPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        })
}
