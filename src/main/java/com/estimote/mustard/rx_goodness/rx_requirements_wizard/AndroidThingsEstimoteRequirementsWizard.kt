package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothEnabledFulfillRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothPermissionFulfillRequirement
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsLocationPermissionFulfillRequirementSpell

/**
 * Android Things has no user to ask: Bluetooth is switched on directly, then the Bluetooth and location permissions
 * are checked.
 */
class AndroidThingsEstimoteRequirementsWizard(
        bluetoothEnabled: AndroidThingsBluetoothEnabledFulfillRequirementSpell,
        bluetoothPermission: AndroidThingsBluetoothPermissionFulfillRequirement,
        locationPermission: AndroidThingsLocationPermissionFulfillRequirementSpell
) : RequirementsWizard(bluetoothEnabled, bluetoothPermission, locationPermission)
