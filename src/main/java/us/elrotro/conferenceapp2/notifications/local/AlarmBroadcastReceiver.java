package us.elrotro.conferenceapp2.notifications.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceappdemo.R;

/*
 * This class creates the local notification to remind the user about certain events he has marked as favorites
 * when the alarm set for the reminder goes off.
 */

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Fields are overwritten on every broadcast and hold only the last manager and builder used.
     */
    NotificationManager nm;
    NotificationCompat.Builder builder;

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the notification is built, since the
        // alarm may fire with the device asleep.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AlarmBroadcastReceiver.class.getCanonicalName());

        wl.acquire();

        createNotification(context, intent);

        wl.release();
    }

    private void createNotification(Context context, Intent intent) {
        // Get variables
        int notificationId = intent.getIntExtra("id", 0);
        String notificationTitle = intent.getStringExtra("title");
        String notificationMessage = intent.getStringExtra("content");
        String eventId = intent.getStringExtra("event_id");
        String moduleAction = intent.getStringExtra("module_action");

        // Remove variable extras. We don't want them on the intent.
        intent.removeExtra("id");
        intent.removeExtra("title");
        intent.removeExtra("content");
        intent.removeExtra("event_id");
        intent.removeExtra("module_action");

        // Create intent to open the application main activity
        Intent notificationIntent = new Intent(context, MainFragmentActivity.class);
        // Open to a specific event
        notificationIntent.putExtra("action", 24);
        notificationIntent.putExtra("event_id", eventId);
        notificationIntent.putExtra("module_action", moduleAction);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is the reminder id. FLAG_CANCEL_CURRENT drops an earlier pending intent
        // with the same id, so the tap always carries this reminder's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Instance the notificationManager
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.notif_icon)
                .setTicker(notificationTitle)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(notificationTitle)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(notificationMessage);
        Notification n = builder.getNotification();

        // Posting with the same id replaces a notification already shown under it.
        nm.notify(notificationId, n);

        // If we already sent the notification, remove it from the shared preferences
        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance();
        // The reminder has fired, so its stored entry is dropped and BootReceiver will not schedule
        // it again after a reboot. The counter only goes up, so no pending reminder shares an id.
        sharedPrefManager.remove("event_reminder_" + eventId);
    }
}
