/*
 * Checks that DateFormatter follows the system 12/24-hour and date format settings, formatting the
 * same instant after each change.
 */
package com.galrivo.android.common

import android.provider.Settings
import com.galrivo.android.common.modules.view.formatter.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class DateFormatterTest {

    @Test
    fun formatsByTheSystemSettings() {
        val context = RuntimeEnvironment.getApplication()
        val date = GregorianCalendar(2026, Calendar.DECEMBER, 17, 14, 5).time

        // No system date format: the medium date format.
        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "12")
        // The 12-hour setting adds AM/PM to the time.
        assertEquals("Dec 17, 2026, 2:05 PM", DateFormatter(context).formatDateTime(date))

        // The 24-hour setting drops AM/PM, and the stored pattern is used verbatim as the date
        // part, followed by a comma and the time.
        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "24")
        Settings.System.putString(context.contentResolver, Settings.System.DATE_FORMAT, "dd.MM.yyyy")
        assertEquals("17.12.2026, 14:05", DateFormatter(context).formatDateTime(date))
    }
}
