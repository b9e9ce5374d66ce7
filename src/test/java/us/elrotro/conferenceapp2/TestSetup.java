package us.elrotro.conferenceapp2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;

/**
 * Shared set-up: preferences and database of the test's application, a new MainUserModel, no
 * sticky events, and the sample configuration (stubs/conference) stored.
 */
public class TestSetup {

    public static Context init() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Database.initialize(context);
        Field user = MainUserModel.class.getDeclaredField("instance");
        user.setAccessible(true);
        user.set(null, null);
        EventBus.getDefault().removeAllStickyEvents();
        resetLocalBroadcasts();
        assertTrue(JSONParser.parseConfiguration(new FileInputStream("stubs/conference/configuration.json"), null));
        idle();
        return context;
    }

    /**
     * LocalBroadcastManager is a process-wide singleton: activities of earlier tests would still receive.
     */
    public static void resetLocalBroadcasts() throws Exception {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
