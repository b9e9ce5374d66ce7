package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.app.Activity
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.Spell

/**
 * Casts its spells on the activity one after another. It stops at the first requirement left unmet and reports it
 * through onMissing, calls onFulfilled once every requirement is met, and onError when a spell fails.
 */
abstract class RequirementsWizard(private vararg val spells: Spell) {

    fun fulfillRequirements(activity: Activity, onFulfilled: () -> Unit, onMissing: (List<Requirement>) -> Unit,
                            onError: (Throwable) -> Unit) {
        fun cast(index: Int) {
            val spell = spells.getOrNull(index) ?: return onFulfilled()
            var answered = false
            try {
                spell.cast(activity, { met ->
                    answered = true
                    if (met) cast(index + 1) else onMissing(listOf(spell.requirement))
                }, onError)
            } catch (e: Exception) {
                // Only the spell's own failure is reported; one thrown by what followed its answer goes to the caller.
                if (answered) throw e
                onError(e)
            }
        }
        cast(0)
    }
}
