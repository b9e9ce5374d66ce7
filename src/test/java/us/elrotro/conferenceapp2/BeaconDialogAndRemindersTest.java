/*
 * Tests beacon dialogs shown from local broadcasts, and event reminders scheduled by
 * LocalNotificationManager, fired by AlarmBroadcastReceiver and rebuilt by BootReceiver. A
 * reminder lives in preferences under "event_reminder_" plus the event id, as
 * "triggerMillis;minutesBefore;notificationId". "event_reminder_counter" holds the last id given
 * out. Alarms are checked through the shadow AlarmManager, and the event helper inserts favourite
 * events whose start is in seconds.
 */
package us.elrotro.conferenceapp2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconEvent;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.notifications.local.AlarmBroadcastReceiver;
import us.elrotro.conferenceapp2.notifications.local.BootReceiver;
import us.elrotro.conferenceapp2.notifications.local.LocalNotificationManager;
import us.elrotro.conferenceapp2.ui.BaseActivity;
import us.elrotro.conferenceappdemo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconDialogAndRemindersTest {

    /**
     * The uuid of the beacon whose dialog greets the main hall.
     */
    private static final String HALL = "d3c1a0f2b7e94c5a8e6f0b1c2d3e4f5a";
    private Context context;
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        context = TestSetup.init();
        // The private static singleton is cleared by reflection before initialize, so no manager
        // from an earlier test carries over.
        Field instance = LocalNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LocalNotificationManager.initialize(context);
        prefs = SharedPrefManager.getInstance();
    }

    private void broadcastBeacon(BaseActivity activity, String uuid) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent_beacons").putExtra("key_intent_beacons_uuid", uuid));
        // Idling runs the delivery, so any dialog exists right after.
        TestSetup.idle();
    }

    @Test
    public void beaconBroadcastShowsItsDialogOnceAndTheButtonOpensTheMainActivity() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The unknown uuid adds no fragment, so the single fragment is the hall dialog, tagged
        // with its uuid.
        broadcastBeacon(activity, "unknown");
        broadcastBeacon(activity, HALL);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(HALL);
        assertEquals("Welcome to the main hall", ((TextView) dialog.getView().findViewById(R.id.fragment_dialog_beacon_title)).getText());
        TextView button = dialog.getView().findViewById(R.id.fragment_dialog_beacon_button);
        assertEquals("OK", button.getText());

        // The click starts MainFragmentActivity with action code 29 and the beacon event as a
        // parcel.
        button.performClick();
        TestSetup.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(29, started.getIntExtra("ACTION_BEACONS", 0));
        assertEquals("Welcome to the main hall", ((BeaconEvent) started.getParcelableExtra("BEACON_MODEL")).getTitle());
        // The dialog is gone after the click, and the same beacon shows no second one.
        broadcastBeacon(activity, HALL);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void reminderIsScheduledFiredAndOpensItsModule() {
        // Favouriting e1 for the current user makes it the first favourite event.
        new FavouriteModel(MainUserModel.getInstance().getId(), "e1").save();
        EventModel event = EventModel.getMyFavoritesEvents().get(0);
        LocalNotificationManager manager = LocalNotificationManager.getInstance();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // The first reminder gets id 1. A second add for the same event returns 0 and keeps the
        // first one's time.
        assertEquals(1, manager.addNotification(event, 5000L, 10));
        assertEquals(0, manager.addNotification(event, 6000L, 10));
        // Trigger at 5000 ms, 10 minutes before, with notification id 1.
        assertEquals("5000;10;1", prefs.getString("event_reminder_e1", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(5000L, alarm.triggerAtTime);
        // The alarm's intent carries the title built from the minutes and the event's module
        // action.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("The event starts in 10 minutes", fired.getStringExtra("title"));
        assertEquals("timetables/2", fired.getStringExtra("module_action"));

        // A notification without a channel is posted only for apps that target below Android 8.
        assertTrue(context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
        // Firing posts notification 1 and removes the stored reminder, yet the counter stays at 1.
        new AlarmBroadcastReceiver().onReceive(context, fired);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Tapping carries action code 24 and the event id.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(24, tap.getIntExtra("action", 0));
        assertEquals("e1", tap.getStringExtra("event_id"));
        assertNull(prefs.getString("event_reminder_e1", null));
        assertEquals(1, prefs.getInt("event_reminder_counter", -1));

        // Opening the main activity with the tap intent selects the event's module.
        Robolectric.buildActivity(MainFragmentActivity.class, tap).setup();
        assertEquals("timetables/2", prefs.getString("SELECTED_MENU_ACTION", null));
    }

    /**
     * Inserts a raw events row in module 2 starting at the given second, favourites it, and reads
     * it back as an EventModel.
     */
    private EventModel event(String id, long start) {
        ContentValues row = new ContentValues();
        row.put("type", "events");
        row.put("id", id);
        row.put("json", "{\"id\":\"" + id + "\",\"moduleId\":\"2\",\"name\":\"Talk\",\"start\":\"" + start + "\"}");
        Database.getInstance().getWritableDatabase().insert(Database.TABLE_ITEMS, null, row);
        new FavouriteModel(MainUserModel.getInstance().getId(), id).save();
        return new EventModel(Database.getInstance().getItem("events", id));
    }

    /**
     * Trigger times are sorted, so the order of scheduling doesn't matter.
     */
    private String alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        Collections.sort(times);
        return times.toString();
    }

    @Test
    public void deletingAReminderCancelsOnlyItsAlarmAndNoIdIsTakenTwice() {
        LocalNotificationManager manager = LocalNotificationManager.getInstance();
        EventModel k7 = event("k7", 4000), w2 = event("w2", 5000), w3 = event("w3", 6000);
        // k7 and w2 get ids 1 and 2.
        manager.addNotification(k7, 5000L, 0);
        manager.addNotification(w2, 6000L, 0);
        // Deleting k7 clears its stored reminder and its 5000 alarm.
        assertTrue(manager.deleteNotification(k7));
        assertNull(prefs.getString("event_reminder_k7", null));
        // w3 gets 3, not the freed 1, because the counter keeps counting up.
        assertEquals(3, manager.addNotification(w3, 7000L, 0));
        assertEquals("[6000, 7000]", alarmTimes());
        // Deleting w2 removes only its 6000 alarm.
        manager.deleteNotification(w2);
        assertEquals("[7000]", alarmTimes());
    }

    @Test
    public void afterABootFutureFavouritesGetRemindersAtTheStoredTimeElseFifteenMinutesBefore() {
        // Event starts are in seconds, so now is too.
        long now = System.currentTimeMillis() / 1000L, inOneHour = now + 3600;
        event("a", now + 7200);
        // A start in the past gets no reminder.
        event("old", 1000);
        event("b", now + 7200);
        event("c", inOneHour);
        // The stored reminders for a and b hold times in milliseconds, written as seconds plus
        // three zeros, with ids 1 and 2.
        prefs.set("event_reminder_a", (now + 5400) + "000;30;1");
        prefs.set("event_reminder_b", (now + 6900) + "000;5;2");
        prefs.set("event_reminder_counter", 2);

        // a and b keep their times and minutes but get new ids 3 and 4. c has no stored reminder,
        // so it gets one 15 minutes before its start, at (now + 3600) × 1000 − 900000 ms, 45
        // minutes from now, with id 5.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals((now + 5400) + "000;30;3", prefs.getString("event_reminder_a", null));
        assertEquals((now + 6900) + "000;5;4", prefs.getString("event_reminder_b", null));
        assertEquals((inOneHour * 1000 - 900000) + ";15;5", prefs.getString("event_reminder_c", null));
        assertNull(prefs.getString("event_reminder_old", null));
        // There is one alarm each for a, b and c.
        assertEquals(3, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
