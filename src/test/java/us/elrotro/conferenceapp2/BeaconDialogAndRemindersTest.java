package us.elrotro.conferenceapp2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

    private static final String HALL = "d3c1a0f2b7e94c5a8e6f0b1c2d3e4f5a";
    private Context context;
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        context = TestSetup.init();
        Field instance = LocalNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LocalNotificationManager.initialize(context);
        prefs = SharedPrefManager.getInstance();
    }

    private void broadcastBeacon(BaseActivity activity, String uuid) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent_beacons").putExtra("key_intent_beacons_uuid", uuid));
        TestSetup.idle();
    }

    @Test
    public void beaconBroadcastShowsItsDialogOnceAndTheButtonOpensTheMainActivity() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        broadcastBeacon(activity, "unknown");
        broadcastBeacon(activity, HALL);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(HALL);
        assertEquals("Welcome to the main hall", ((TextView) dialog.getView().findViewById(R.id.fragment_dialog_beacon_title)).getText());
        TextView button = dialog.getView().findViewById(R.id.fragment_dialog_beacon_button);
        assertEquals("OK", button.getText());

        button.performClick();
        TestSetup.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(29, started.getIntExtra("ACTION_BEACONS", 0));
        assertEquals("Welcome to the main hall", ((BeaconEvent) started.getParcelableExtra("BEACON_MODEL")).getTitle());
        broadcastBeacon(activity, HALL);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void reminderIsScheduledFiredAndOpensItsModule() {
        new FavouriteModel(MainUserModel.getInstance().getId(), "e1").save();
        EventModel event = EventModel.getMyFavoritesEvents().get(0);
        LocalNotificationManager manager = LocalNotificationManager.getInstance();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        assertEquals(1, manager.addNotification(event, 5000L, 10));
        assertEquals(0, manager.addNotification(event, 6000L, 10));
        assertEquals("5000;10;1", prefs.getString("event_reminder_e1", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(5000L, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("The event starts in 10 minutes", fired.getStringExtra("title"));
        assertEquals("timetables/2", fired.getStringExtra("module_action"));

        new AlarmBroadcastReceiver().onReceive(context, fired);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(24, tap.getIntExtra("action", 0));
        assertEquals("e1", tap.getStringExtra("event_id"));
        assertNull(prefs.getString("event_reminder_e1", null));
        assertEquals(0, prefs.getInt("event_reminder_counter", -1));

        Robolectric.buildActivity(MainFragmentActivity.class, tap).setup();
        assertEquals("timetables/2", prefs.getString("SELECTED_MENU_ACTION", null));
    }

    @Test
    public void reminderIsDeletedWithItsAlarm() {
        new FavouriteModel(MainUserModel.getInstance().getId(), "e1").save();
        EventModel event = EventModel.getMyFavoritesEvents().get(0);
        LocalNotificationManager.getInstance().addNotification(event, 5000L, 0);
        assertTrue(LocalNotificationManager.getInstance().deleteNotification(event));
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertNull(prefs.getString("event_reminder_e1", null));
    }

    @Test
    public void afterABootFutureFavouritesGetRemindersAtTheStoredTimeElseFifteenMinutesBefore() {
        ContentValues past = new ContentValues();
        past.put("type", "events");
        past.put("id", "old");
        past.put("json", "{\"id\":\"old\",\"moduleId\":\"2\",\"name\":\"Past\",\"start\":\"1000\",\"end\":\"2000\"}");
        Database.getInstance().getWritableDatabase().insert(Database.TABLE_ITEMS, null, past);
        String user = MainUserModel.getInstance().getId();
        for (String id : new String[]{"e3", "old", "e1"}) {
            new FavouriteModel(user, id).save();
        }
        prefs.set("event_reminder_e3", "1907390000000;30;1");
        prefs.set("event_reminder_counter", 1);

        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals("1907390000000;30;1", prefs.getString("event_reminder_e3", null));
        assertEquals("1907311500000;15;2", prefs.getString("event_reminder_e1", null));
        assertNull(prefs.getString("event_reminder_old", null));
        assertEquals(2, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
