package us.elrotro.conferenceapp2.notifications.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceappdemo.R;

/*
 * This is the manager that lets us create local notifications for the app.
 * It saves in the SharedPrefManager with the id "event_reminder_" the date in millis when the notification
 * needs to be sent, the pre. minutes of the reminder, and the int identifier of the reminder.
 * It is saved in the shared preferences because this way it is saved on disk and can be read from BootReceiver in
 * case of phone reboot.
 */

public class LocalNotificationManager {

    private static LocalNotificationManager instance;
    private Context c;
    private SharedPrefManager prefManager;

    /**
     * The context is kept for alarm and string lookups for the life of the singleton.
     */
    private LocalNotificationManager(Context c) {
        this.c = c;
        prefManager = SharedPrefManager.getInstance();
    }

    /**
     * Only the first call creates the instance and returns true; later calls keep the first
     * context and return false. A null context throws.
     */
    public static Boolean initialize(Context c) throws NullPointerException {
        if (c == null) {
            throw new NullPointerException("Context cannot be null.");
        } else if (instance == null) {
            instance = new LocalNotificationManager(c);
            return true;
        }
        return false;
    }

    /**
     * Throws until initialize has run.
     */
    public static LocalNotificationManager getInstance() throws NullPointerException {
        if (instance == null)
            throw new NullPointerException("Database instance is null.");
        return instance;
    }

    public Boolean isNotification(EventModel e) {
        return findByValue(e) >= 0;
    }

    /**
     * The counter is raised before setTimer so the alarm's request code, its "id" extra and the
     * stored id all use the new value; counter 3 becomes 4 and all three are 4. Returns 0 if the
     * event already has a reminder.
     */
    public int addNotification(EventModel e, long trigger_time, long timer_min) {
        int notificationId = 0;

        if (!isNotification(e)) {
            updateNotificationCounter(1);
            setTimer(e, trigger_time, timer_min);
            notificationId = getNotificationCounter();

            prefManager.set("event_reminder_" + e.getId(), String.valueOf(trigger_time) + ";" + String.valueOf(timer_min) + ";" + String.valueOf(getNotificationCounter()));
        }
        return notificationId;
    }

    public int findByValue(EventModel e) {
        String value = prefManager.getString("event_reminder_" + e.getId(), null);
        // The third field is the reminder id; a stored value with fewer fields or a non-numeric id
        // throws.
        return value != null ? Integer.parseInt(value.split(";")[2]) : -1;
    }

    /**
     * The alarm is cancelled using the request code from the stored entry before the entry is
     * removed.
     */
    public Boolean deleteNotification(EventModel e) {
        if (isNotification(e)) {
            deleteTimer(findByValue(e));
            prefManager.remove("event_reminder_" + e.getId());
            return true;
        }
        return false;
    }

    private int getNotificationCounter() {
        return prefManager.getInt("event_reminder_counter", 0);
    }

    private void updateNotificationCounter(int value) {
        prefManager.set("event_reminder_counter", getNotificationCounter() + value);
    }

    private void setTimer(EventModel e, long trigger_time, long timer_min) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        // With 0 minutes the title uses the text that has no minute count.
        String title = timer_min != 0 ?
                String.format(c.getString(R.string.events_notification_event), timer_min) :
                c.getString(R.string.events_notification_event_no_minutes);

        // Create new intent that launches the Application
        Intent intent = new Intent(c, AlarmBroadcastReceiver.class);

        intent.putExtra("id", getNotificationCounter());
        intent.putExtra("title", title);
        intent.putExtra("content", e.getName() + " - " + DateUtils.longToDateString(c, e.getStart(), "HH:mm"));
        intent.putExtra("event_id", e.getId());
        intent.putExtra("module_action", "timetables/" + e.getModuleId());

        // Request code is the current counter, matching the "id" extra, so deleteTimer can find
        // this alarm by that number.
        PendingIntent pi = PendingIntent.getBroadcast(c, getNotificationCounter(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP takes wall-clock millis and wakes the device when it fires.
        am.set(AlarmManager.RTC_WAKEUP, trigger_time, pi);

    }

    private void deleteTimer(int counter) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(c, AlarmBroadcastReceiver.class);
        // Intent matching ignores extras, so an intent with no extras still matches the one built
        // in setTimer when the request code is the same.
        PendingIntent pi = PendingIntent.getBroadcast(c, counter, intent, 0);

        am.cancel(pi); // cancel the alarm manager of the pending intent
    }

}
