package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle

/**
 * A headless fragment that starts an activity for a result on behalf of the activity it is added to, so the result
 * reaches the spell without that activity's own onActivityResult. It removes itself once the result is in.
 */
class ActivityResultFragment : Fragment() {

    private var request: Intent? = null
    private var requestCode = 0
    private var onResult: ((Int) -> Unit)? = null

    companion object {

        fun start(activity: Activity, request: Intent, requestCode: Int, onResult: (Int) -> Unit) {
            val fragment = ActivityResultFragment()
            fragment.request = request
            fragment.requestCode = requestCode
            fragment.onResult = onResult
            activity.fragmentManager.beginTransaction().add(fragment, null).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        request?.let { startActivityForResult(it, requestCode) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fragmentManager.beginTransaction().remove(this).commit()
        onResult?.invoke(resultCode)
    }
}
