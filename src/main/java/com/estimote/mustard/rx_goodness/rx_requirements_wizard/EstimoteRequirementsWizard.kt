package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillBluetoothEnabledRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillLocationEnabledRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillLocationPermissionRequirementSpell

/**
 * Asks the user, in this order, for the location permission, to switch Bluetooth on and to switch location on.
 */
class EstimoteRequirementsWizard(
        locationPermission: FulfillLocationPermissionRequirementSpell,
        bluetoothEnabled: FulfillBluetoothEnabledRequirementSpell,
        locationEnabled: FulfillLocationEnabledRequirementSpell
) : RequirementsWizard(locationPermission, bluetoothEnabled, locationEnabled)
