/*
 * Formats dates and times using the device settings: the date pattern set in system settings, or
 * else the locale's medium date format, and a 12- or 24-hour clock. The protected no-argument
 * constructor leaves every format null, so formatDate and formatTime then return empty strings.
 */
package com.galrivo.android.common.modules.view.formatter

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class DateFormatter {

    internal val context: Context?
    internal val dateFormat: DateFormat?
    internal val timeFormat: SimpleDateFormat?

    protected constructor() {
        context = null
        dateFormat = null
        timeFormat = null
    }

    constructor(context: Context) {
        this.context = context

        // TextUtils.isEmpty treats a null (unset) value like an empty one, so both fall back to
        // the medium format.
        val dateFormatSetting = Settings.System.getString(context.contentResolver, Settings.System.DATE_FORMAT)
        dateFormat = if (!TextUtils.isEmpty(dateFormatSetting)) {
            SimpleDateFormat(dateFormatSetting, Locale.getDefault())
        } else {
            android.text.format.DateFormat.getMediumDateFormat(context)
        }

        // For example, 14:05 shows as "14:05" on a 24-hour device and as "2:05 PM" on a 12-hour
        // device in an English locale.
        timeFormat = if (android.text.format.DateFormat.is24HourFormat(context)) {
            SimpleDateFormat("HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("h:mm a", Locale.getDefault())
        }
    }

    /**
     * With null formats and no overrides, this yields just ", ".
     */
    open fun formatDateTime(date: Date) =
        String.format("%s, %s", formatDate(date), formatTime(date))

    open fun formatDate(date: Date) = dateFormat?.format(date) ?: ""

    open fun formatTime(date: Date) = timeFormat?.format(date) ?: ""
}
