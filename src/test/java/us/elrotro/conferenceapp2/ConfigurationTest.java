/*
 * Runs MainFragmentActivity against a ConferenceServer on the port of Constant.CONFIGURATION_MAIN,
 * which serves stubs/conference/configuration.json at the app's configuration path when a test
 * puts it. AsyncTasks go to a single-thread executor, so finishTasks can wait for all work queued
 * so far and then idle the main looper to deliver the results. The tests cover the first download
 * (one request, stored ETag, hidden screen, default module), the retry text when nothing is
 * served, update callbacks and observers, and how the progress wheel maps item counts to degrees
 * and percent. Private views of NoConfigurationScreen are read by reflection through screenField.
 */
package us.elrotro.conferenceapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import conference.ConferenceServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.configuration.NoConfigurationScreen;
import us.elrotro.conferenceapp2.configuration.UpdateConfigurationProgressEvent;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.menu.MenuObserver;
import us.elrotro.conferenceapp2.module.news.NewsFilterFragment;

/** First configuration, the no-configuration screen, updates; against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * requests() counts only this path, so requests for other paths do not change the counts the
     * tests assert.
     */
    private static final String PATH = "/configuration/" + Constant.APP_ID;
    private String config;
    private ConferenceServer server;
    private ExecutorService executor;

    @Before
    public void setUp() throws Exception {
        // The file is read again for each test, so a test may change its copy (as the update test
        // does) without affecting the others.
        config = new String(Files.readAllBytes(Paths.get("stubs/conference/configuration.json")), "UTF-8");
        // The second argument is null here, where FavouritesAndConsultantsTest passes
        // "app:secret".
        server = new ConferenceServer(URI.create(Constant.CONFIGURATION_MAIN).getPort(), null);
        // AsyncTasks run on this one thread; finishTasks() waits for it, then delivers their results.
        executor = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        // Both the server and the executor are per test, so each test starts with a fresh request
        // log and a thread with nothing queued.
        server.stop();
        executor.shutdownNow();
    }

    private void finishTasks() throws Exception {
        // An empty task on a single-thread executor runs only after every task queued before it,
        // so get() returns once their background work has ended, or throws TimeoutException after
        // 30 seconds. Idling the main looper then runs the results those tasks posted back.
        executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainFragmentActivity start() throws Exception {
        // setup() creates, starts and resumes the activity, which queues the first download;
        // finishTasks() completes it before the activity is returned.
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        finishTasks();
        return activity;
    }

    private int requests() {
        return Collections.frequency(server.getRequestedPaths(), PATH);
    }

    private static <T> T screenField(String name) {
        return ReflectionHelpers.getField(NoConfigurationScreen.getInstance(), name);
    }

    private static String etag(String document) {
        // The tests expect the stored ETag to equal this value: the hex of Arrays.hashCode over
        // the UTF-8 bytes, in double quotes. A negative hash prints as eight hex digits, so a hash
        // of -1 gives "\"ffffffff\"".
        return "\"" + Integer.toHexString(Arrays.hashCode(document.getBytes(StandardCharsets.UTF_8))) + "\"";
    }

    @Test
    public void firstStartDownloadsParsesStoresEtagAndShowsDefaultModule() throws Exception {
        server.put(PATH, config, false);
        MainFragmentActivity activity = start();

        // A single request means the first start fetched the configuration once.
        assertEquals(1, requests());
        assertEquals(etag(config), SharedPrefManager.getInstance().getString("PREF_LAST_CONF_DOWNLOAD_", ""));
        assertFalse(NoConfigurationScreen.getInstance().isShowing());
        // the wheel followed the parser's item progress up to the full count
        View wheel = screenField("progress");
        // 360 degrees and the text "100" are the wheel's full values.
        assertEquals(360, (int) ReflectionHelpers.getField(wheel, "progress"));
        assertEquals("100", ReflectionHelpers.getField(wheel, "text"));
        NewsFilterFragment module = (NewsFilterFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Module "3" is the default module the sample configuration leads to.
        assertEquals("3", module.getArguments().getString("moduleId"));

        // What the screen shows, printed for the README's start command.
        StringBuilder screen = new StringBuilder();
        // The activity's views are printed first, then each dialog that is still showing, under a
        // "[dialog]" line.
        print(activity.getWindow().getDecorView(), screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                print(dialog.getWindow().getDecorView(), screen.append("[dialog]\n"));
            }
        }
        System.out.print(screen);
        // Only the start of the printout is checked: the first two lines must be checked boxes.
        assertTrue(screen.toString().startsWith("[x] Conference news\n[x] Twitter\n"));
    }

    /**
     * Walks the tree depth-first. A view that is INVISIBLE or GONE is skipped with all its
     * children. CheckBox must be tested before TextView because a CheckBox is also a TextView. A
     * TextView with empty text prints nothing and, not being a ViewGroup, ends there. A checked
     * box labelled "Twitter" prints "[x] Twitter".
     */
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

    @Test
    public void failedDownloadLeavesRetryTextAndOnlyATapWithANetworkRetries() throws Exception {
        // Nothing has been put on the server yet, so the first download fails and the screen stays
        // up with its retry text.
        start();
        View retry = screenField("noConfTv");
        View progressView = screenField("progressView");
        assertTrue(NoConfigurationScreen.getInstance().isShowing());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, progressView.getVisibility());
        // After a failed download no ETag is stored, so the default "" comes back.
        assertEquals("", SharedPrefManager.getInstance().getString("PREF_LAST_CONF_DOWNLOAD_", ""));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the second retry can restore it.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the tap must not reach the server: the count stays at the single
        // failed request and the retry text stays visible.
        retry.performClick();
        finishTasks();
        assertEquals(1, requests());
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.put(PATH, config, false);
        retry.performClick();
        // The retry text and the progress view swap as soon as the tap is handled, before the
        // queued download has run.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, progressView.getVisibility());
        finishTasks();
        assertEquals(2, requests());
        assertFalse(NoConfigurationScreen.getInstance().isShowing());
    }

    @Test
    public void updateGivesUnchangedToTheCallbackAndNewDataToTheObservers() throws Exception {
        server.put(PATH, config, false);
        start();
        List<Object> results = new ArrayList<>();
        List<Object> notified = new ArrayList<>();
        // The observer records which Observable called it and ignores the data.
        Observer observer = (observable, data) -> notified.add(observable);
        ConfigurationManager.getInstance().addObserver(observer);
        MenuObserver.getInstance().addObserver(observer);
        // Both managers are singletons that outlive the test, so the finally block removes the
        // observer even when an assertion fails.
        try {
            ConfigurationManager.getInstance().updateApplicationIfNewConfigurationAvailable(results::add, RuntimeEnvironment.getApplication());
            finishTasks();
            // The same document again gives false to the callback and notifies no observer.
            assertEquals(Arrays.asList(false), results);
            assertTrue(notified.isEmpty());

            // Renaming one module changes the document and thus its ETag, so the server's answer
            // counts as new data.
            String changed = config.replace("\"name\": \"News\"", "\"name\": \"Updates\"");
            server.put(PATH, changed, false);
            ConfigurationManager.getInstance().updateApplicationIfNewConfigurationAvailable(results::add, RuntimeEnvironment.getApplication());
            finishTasks();
            assertEquals(1, results.size());
            // Both observers are told, ConfigurationManager first and MenuObserver second.
            assertEquals(Arrays.asList(ConfigurationManager.getInstance(), MenuObserver.getInstance()), notified);
            assertEquals(etag(changed), SharedPrefManager.getInstance().getString("PREF_LAST_CONF_DOWNLOAD_", ""));
        } finally {
            ConfigurationManager.getInstance().deleteObserver(observer);
            MenuObserver.getInstance().deleteObserver(observer);
        }
    }

    @Test
    public void wheelShowsDegreesAndPercentBelowAndAbove360ItemsAndCancelFinishes() throws Exception {
        // No configuration is served, so the screen and its wheel stay showing for the events
        // below.
        MainFragmentActivity activity = start();
        Dialog dialog = screenField("noConfScreen");
        View wheel = screenField("progress");
        // {all items, done, degrees, percent}: truncated below 360 (and 100), rounded up from there, capped
        int[][] cases = {{50, 10, 72, 20}, {50, 60, 360, 100}, {250, 1, 1, 1}, {1000, 1, 1, 1}, {400, 500, 360, 100}};
        // Traces: {50,10} gives 10*360/50 = 72 and 10*100/50 = 20, both exact. {250,1} gives 1.44
        // degrees truncated to 1 because 250 < 360, and 0.4 percent rounded up to 1 because 250 >=
        // 100. {1000,1} gives 0.36 and 0.1, both rounded up to 1. {50,60} and {400,500} pass the
        // total, so they are capped at 360 and 100.
        for (int[] c : cases) {
            NoConfigurationScreen.getInstance().onEvent(new UpdateConfigurationProgressEvent(c[0], c[1]));
            assertEquals(c[2], (int) ReflectionHelpers.getField(wheel, "progress"));
            assertEquals(String.valueOf(c[3]), ReflectionHelpers.getField(wheel, "text"));
        }
        // Cancelling the dialog must finish the activity, which happens only after the main looper
        // has run.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
