/*
 * Robolectric tests of the requirements wizards and their permission screen. Each test calls
 * fulfillRequirements on a set-up activity, records every callback in results, and drives the main
 * looper by hand, answering each activity the wizard starts. The standard wizard is expected to
 * stop at the first unmet requirement, checking the location permission, then Bluetooth, then
 * location services. The Android Things wizard is expected to wait for Bluetooth to turn on until
 * a timeout.
 */
package com.estimote.mustard

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH
import android.Manifest.permission.BLUETOOTH_ADMIN
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequestPermissionActivity
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizard
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class RequirementsWizardTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Holds "fulfilled" or the argument of either failure callback, so an unmet-requirements list
     * and an exception land in one list and tests tell them apart by value or type.
     */
    private val results = mutableListOf<Any>()

    /**
     * JUnit makes a new instance per test, so each test starts with a fresh activity and an empty
     * results list.
     */
    private fun run(wizard: RequirementsWizard) =
        wizard.fulfillRequirements(activity, { results.add("fulfilled") }, { results.add(it) }, { results.add(it) })

    /**
     * Runs main-looper tasks due within that many seconds of fake time; the default 0 runs only
     * what is due now.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun bluetooth(on: Boolean) = shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)

    /**
     * The wizard reads location services from this secure setting, so high accuracy counts as on
     * and off as off.
     */
    private fun location(on: Boolean) = Settings.Secure.putInt(activity.contentResolver, Settings.Secure.LOCATION_MODE,
            if (on) Settings.Secure.LOCATION_MODE_HIGH_ACCURACY else Settings.Secure.LOCATION_MODE_OFF)

    /** The activity started on the wizard's behalf, answered with the result code. */
    private fun answer(started: String, resultCode: Int) {
        // Lets the wizard post its startActivityForResult before the request is read.
        idle()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // System screens are matched by intent action; the permission screen is an explicit
        // intent, matched by its class name.
        assertEquals(started, request.action ?: request.component!!.className)
        shadowOf(activity).receiveResult(request, resultCode, null)
        // Delivers the callbacks the result triggers before the caller asserts.
        idle()
    }

    @Test
    fun wizardIsFulfilledWithPermissionBluetoothAndLocation() {
        // With all three requirements met no activity is started and only "fulfilled" is recorded.
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        bluetooth(true)
        location(true)
        run(RequirementsWizardFactory.createEstimoteRequirementsWizard())
        assertEquals(listOf("fulfilled"), results)
    }

    @Test
    fun wizardAsksAndReportsTheFirstRequirementLeftUnmet() {
        bluetooth(false)
        location(false)
        val wizard = RequirementsWizardFactory.createEstimoteRequirementsWizard()
        // Bluetooth and location are both off, yet each run reports only one requirement, the
        // first still unmet in wizard order.
        run(wizard)
        answer(RequestPermissionActivity::class.java.name, RequestPermissionActivity.PERMISSION_DENIED_RESULT)
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        // The same wizard instance is run again once the permission is granted.
        run(wizard)
        answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED)
        bluetooth(true)
        run(wizard)
        answer(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Activity.RESULT_CANCELED)

        assertEquals(listOf(listOf(Requirement.LOCATION_PERMISSION), listOf(Requirement.BLUETOOTH_ENABLED),
                listOf(Requirement.LOCATION_ENABLED)), results)
    }

    @Test
    fun androidThingsWizardWaitsForBluetoothAndFailsPastItsTimeout() {
        // Every Bluetooth and location permission is granted so that only the Bluetooth state
        // decides the outcome.
        shadowOf(activity.application).grantPermissions(BLUETOOTH, BLUETOOTH_ADMIN, BLUETOOTH_SCAN, BLUETOOTH_CONNECT,
                ACCESS_FINE_LOCATION)
        bluetooth(false)
        val wizard = RequirementsWizardFactory.createEstimoteRequirementsWizardForAndroidThings()
        run(wizard)
        idle(5)
        // Five seconds in, with Bluetooth still off, the wizard has neither succeeded nor failed.
        assertEquals(emptyList<Any>(), results)
        // The state-change broadcast, not the adapter shadow, is what ends the wait here.
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        idle()
        assertEquals(listOf("fulfilled"), results)

        bluetooth(false)
        run(wizard)
        // With no broadcast this time the run fails, so the wait ends within six seconds.
        idle(6)
        assertTrue(results.last() is TimeoutException)
    }

    @Test
    fun permissionScreenFinishesGrantedOrDeniedAndShowsTheRationaleWhenDue() {
        fun screen(rationale: Boolean): RequestPermissionActivity {
            // Set before the activity is built, since the screen decides at setup whether to show
            // the rationale.
            shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, rationale)
            val intent = RequestPermissionActivity.createIntent(activity, ACCESS_FINE_LOCATION, "Title", "Why", "Ask")
            return Robolectric.buildActivity(RequestPermissionActivity::class.java, intent).setup().get()
        }
        fun finish(screen: RequestPermissionActivity, permissions: Array<String>, grantResults: IntArray): Int {
            assertEquals(ACCESS_FINE_LOCATION, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
            // Called directly, as the system would after the permission dialog.
            screen.onRequestPermissionsResult(1001, permissions, grantResults)
            assertTrue(screen.isFinishing)
            // The screen's result code is what the wizard receives through onActivityResult.
            return shadowOf(screen).resultCode
        }
        val permission = arrayOf(ACCESS_FINE_LOCATION)
        assertEquals(RequestPermissionActivity.PERMISSION_GRANTED_RESULT,
                finish(screen(false), permission, intArrayOf(PackageManager.PERMISSION_GRANTED)))
        assertEquals(RequestPermissionActivity.PERMISSION_DENIED_RESULT,
                finish(screen(false), permission, intArrayOf(PackageManager.PERMISSION_DENIED)))
        // An interrupted request comes back empty.
        assertEquals(RequestPermissionActivity.PERMISSION_DENIED_RESULT, finish(screen(false), arrayOf(), intArrayOf()))

        val withRationale = screen(true)
        // When a rationale is due, no permission is requested until the user answers the dialog.
        assertNull(shadowOf(withRationale).lastRequestedPermission)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click posts work to the main looper, which must run before the request appears.
        idle()
        assertEquals(RequestPermissionActivity.PERMISSION_GRANTED_RESULT,
                finish(withRationale, permission, intArrayOf(PackageManager.PERMISSION_GRANTED)))
    }
}
