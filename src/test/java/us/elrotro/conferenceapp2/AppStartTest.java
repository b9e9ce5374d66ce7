package us.elrotro.conferenceapp2;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import conference.ConferenceServer;
import us.elrotro.conferenceapp2.module.news.NewsFilterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app against the stand-in conference server with the sample configuration and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ConferenceServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startsDownloadsTheConfigurationAndShowsTheDefaultModule() throws Exception {
        server = new ConferenceServer(URI.create(Constant.CONFIGURATION_MAIN).getPort(), null);
        server.put("/configuration/" + Constant.APP_ID,
                new String(Files.readAllBytes(Paths.get("stubs/conference/configuration.json")), "UTF-8"), false);

        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (activity.getSupportFragmentManager().findFragmentByTag(NewsFilterFragment.TAG) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                screen.append("[dialog]\n");
                print(dialog.getWindow().getDecorView(), screen);
            }
        }
        System.out.print(screen);

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(NewsFilterFragment.TAG));
        assertEquals(false, activity.isFinishing());
        assertEquals(true, screen.toString().contains("[x] Conference news"));
    }

    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CheckBox) {
            out.append(((CheckBox) view).isChecked() ? "[x] " : "[ ] ").append(((CheckBox) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView) {
            out.append("[image]\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
