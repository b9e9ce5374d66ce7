package com.estimote.mustard.rx_goodness.rx_requirements_wizard

/**
 * A requirement that a [RequirementsWizard] reports as missing when its spell could not fulfil it.
 */
enum class Requirement {
    LOCATION_PERMISSION,
    BLUETOOTH_PERMISSION,
    BLUETOOTH_ENABLED,
    LOCATION_ENABLED
}
