package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.os.Build

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothEnabledFulfillRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothPermissionFulfillRequirement
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsLocationPermissionFulfillRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillBluetoothEnabledRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillLocationEnabledRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillLocationPermissionRequirementSpell

import java.util.concurrent.TimeUnit

class RequirementsWizardFactory  {

    companion object {

        /**
         * Creates a Requirements Wizard, that can handle the following pre-requirements for a normal Estimote product:
         * - Location permission granted
         * - Bluetooth enabled
         * - Location Service enabled
         */
        @JvmStatic
        fun createEstimoteRequirementsWizard(): RequirementsWizard {
            // Each spell gets the running API level so it can branch on platform behaviour; spells
            // are passed in this order.
            return EstimoteRequirementsWizard(
                    FulfillLocationPermissionRequirementSpell(Build.VERSION.SDK_INT),
                    FulfillBluetoothEnabledRequirementSpell(Build.VERSION.SDK_INT),
                    FulfillLocationEnabledRequirementSpell(Build.VERSION.SDK_INT)
            )
        }

        /**
         * Creates a Requirements Wizard, that can handle the following pre-requirements for Android Things:
         * - Bluetooth enabled (the spell is given a time of 6 seconds)
         * - Bluetooth permission granted
         * - Location permission granted
         */
        @JvmStatic
        fun createEstimoteRequirementsWizardForAndroidThings(): RequirementsWizard {
            // The Bluetooth-enabled spell receives a 6 second limit, per the doc above; the two
            // permission spells take only the API level.
            return AndroidThingsEstimoteRequirementsWizard(
                    AndroidThingsBluetoothEnabledFulfillRequirementSpell(
                            Build.VERSION.SDK_INT, 6L, TimeUnit.SECONDS),
                    AndroidThingsBluetoothPermissionFulfillRequirement(Build.VERSION.SDK_INT),
                    AndroidThingsLocationPermissionFulfillRequirementSpell(Build.VERSION.SDK_INT)
            )
        }
    }
}
