package us.elrotro.conferenceapp2.notifications.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.events.EventModel;

public class BootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Required to call database, because the app isn't opened
        Database.initialize(context);
        LocalNotificationManager.initialize(context);

        List<EventModel> favouritesList = MainUserModel.getInstance().getFavourites();

        for (EventModel e : favouritesList) {
            // In seconds, as event start times are stored.
            long currentTimeInSeconds = System.currentTimeMillis() / 1000L;
            long eventStarts = Long.parseLong(e.getStart());

            if (currentTimeInSeconds < eventStarts) {
                // The event hasn't started yet, so create the notification
                long trigger_time;
                long timer_minutes;

                SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance();
                // If the event has it saved on the sharedPreferences
                if (!sharedPrefManager.getString("event_reminder_" + e.getId(), "").equals("")) {
                    // Stored value format is "triggerMillis;minutes;id"; fields 0 and 1 are read
                    // here.
                    trigger_time = Long.parseLong(sharedPrefManager.getString("event_reminder_" + e.getId(), "").split(";")[0]);
                    timer_minutes = Long.parseLong(sharedPrefManager.getString("event_reminder_" + e.getId(), "").split(";")[1]);
                }
                // No reminder saved in the sharedPref, use the default of 15 minutes before the start
                else {
                    // Start seconds are turned into millis and 900000 ms, 15 minutes, is taken
                    // off; a start of 1000 s gives a trigger at 100000 ms.
                    trigger_time = (Long.parseLong(e.getStart()) * 1000) - 900000;
                    timer_minutes = 15;
                }
                // The alarm did not survive the reboot, so a stored entry is dropped first; otherwise
                // addNotification, which only schedules when no entry is stored, would skip it.
                LocalNotificationManager.getInstance().deleteNotification(e);
                LocalNotificationManager.getInstance().addNotification(e, trigger_time, timer_minutes);
            }
        }
    }
}
