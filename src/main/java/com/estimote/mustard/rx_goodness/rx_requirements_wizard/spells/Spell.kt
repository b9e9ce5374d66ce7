package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

/**
 * Checks one requirement on an activity and, where it can, fulfils it.
 */
abstract class Spell(val requirement: Requirement) {

    /**
     * Calls onResult with whether the requirement is met once the spell is done, or onError when it fails.
     */
    abstract fun cast(activity: Activity, onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit)
}

internal fun Context.hasPermissions(vararg permissions: String) =
    permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

/**
 * Null on a device without Bluetooth.
 */
internal fun Context.bluetoothAdapter(): BluetoothAdapter? =
    (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
