/*
 * Checks the UIUtils dialog helpers, HtmlDialog, ImagePreviewDialog and CustomLog inside a running
 * MainFragmentActivity. Before each test a server serves the sample configuration and a PNG at
 * /image.png, and the app is started and awaited until the no-configuration screen is gone.
 * tearDown destroys the activity and stops the server. The static helpers startServer, startApp,
 * stop and waitFor are package-private. They poll real background threads with sleeps instead of
 * replacing the AsyncTask executor.
 */
package us.elrotro.conferenceapp2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import conference.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.NoConfigurationScreen;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceapp2.utils.HtmlDialog;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceappdemo.R;

/** Dialog helpers, HTML dialog, image preview, logging. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ConferenceServer server;
    private ActivityController<MainFragmentActivity> app;
    private MainFragmentActivity activity;
    /**
     * Holds the last button index given to the shared click listener, or -10 set by the cancel
     * listener of the cancelable progress dialog.
     */
    private int clicked;

    /** The conference server stand-in on the app's port, serving the sample configuration. */
    static ConferenceServer startServer() throws Exception {
        ConferenceServer server = new ConferenceServer(URI.create(Constant.CONFIGURATION_MAIN).getPort(), null);
        server.put("/configuration/" + Constant.APP_ID, Files.readString(Path.of("stubs/conference/configuration.json")), false);
        return server;
    }

    /** Starts the app and waits until its first configuration is in; stop() it after the test. */
    static ActivityController<MainFragmentActivity> startApp() throws Exception {
        ActivityController<MainFragmentActivity> app = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        waitFor(() -> !NoConfigurationScreen.getInstance().isShowing());
        return app;
    }

    /** Ends the app and the server, so no receiver of this test's activity outlives it. */
    static void stop(ActivityController<MainFragmentActivity> app, ConferenceServer server) {
        // The activity is taken down through pause, stop and destroy in that order before the port
        // is released.
        app.pause().stop().destroy();
        server.stop();
    }

    /**
     * Checks the condition before each round and returns at once if it already holds. Otherwise it
     * tries up to 200 rounds, each sleeping 20 ms of real time for background threads and
     * advancing the main looper by 100 ms so posted and delayed callbacks run. That is about 4 s
     * of real time at most, after which the final assertion fails.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog latestAlert() {
        // Returns the latest AlertDialog created whether or not it is still showing, so each check
        // must follow the call that made the dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The bytes of a real drawable are served so the preview has an actual image to decode.
        server.put("/image.png", Files.readAllBytes(Path.of("src/main/res/drawable/news_icon_news.png")), false);
        app = startApp();
        activity = app.get();
    }

    @After
    public void tearDown() {
        stop(app, server);
    }

    @Test
    public void okAndCustomDialogsShowTheirTextsAndButtons() {
        UIUtils.showOkDialogWithText("Saved");
        AlertDialog ok = latestAlert();
        assertEquals("Saved", shadowOf(ok).getMessage());
        assertEquals("OK", ok.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        ok.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSetup.idle();
        assertFalse(ok.isShowing());

        // One listener serves every button, and the index it records tells which button was
        // pressed.
        DialogInterface.OnClickListener listener = (dialog, which) -> clicked = which;
        UIUtils.showOkDialogWithText("Done", listener);
        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSetup.idle();
        assertEquals(AlertDialog.BUTTON_NEUTRAL, clicked);

        // In this eight-argument form the first label goes to the positive button and the second
        // to the negative one, and the neutral button is hidden.
        UIUtils.showCustomDialog(activity, "Title", "Question", R.string.ok, R.string.see_details, listener, listener, false);
        AlertDialog two = latestAlert();
        assertEquals("Title", shadowOf(two).getTitle());
        assertEquals("Question", shadowOf(two).getMessage());
        assertEquals("OK", two.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("See details", two.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals(View.GONE, two.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        two.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSetup.idle();
        assertEquals(AlertDialog.BUTTON_NEGATIVE, clicked);

        // In the ten-argument form the second label, "See details", lands on the neutral button,
        // unlike the eight-argument form where it went to the negative one. A null title is
        // accepted.
        UIUtils.showCustomDialog(activity, null, "Three", R.string.ok, R.string.see_details, R.string.dialog_ok,
                listener, listener, listener, true);
        AlertDialog three = latestAlert();
        assertEquals("Three", shadowOf(three).getMessage());
        assertEquals("See details", three.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        three.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSetup.idle();
        assertEquals(AlertDialog.BUTTON_NEUTRAL, clicked);
    }

    @Test
    public void progressDialogReplacesTheOneBeforeAndCancels() {
        UIUtils.showProgressDialog(activity, "Loading");
        ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading", shadowOf(first).getMessage());
        // The second call has no message. It dismisses the first dialog, and closeProgressDialog
        // then closes only the one still held.
        UIUtils.showProgressDialog(activity);
        ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        UIUtils.closeProgressDialog();
        assertFalse(second.isShowing());

        UIUtils.showProgressCancelableDialog(activity, "Wait", dialog -> clicked = -10);
        // cancel() runs the cancel listener through the main looper, hence the idle before the
        // check.
        ShadowDialog.getLatestDialog().cancel();
        TestSetup.idle();
        assertEquals(-10, clicked);
    }

    @Test
    public void htmlDialogShowsItsHtmlWithoutTitle() {
        HtmlDialog.newInstance("<p>100% #1</p>").show(activity.getSupportFragmentManager(), "html");
        TestSetup.idle();
        HtmlDialog html = (HtmlDialog) activity.getSupportFragmentManager().findFragmentByTag("html");
        WebView webView = (WebView) html.getDialog().findViewById(R.id.web_view);
        // Loaded as it is: no '%' or '#' read as URL encoding.
        assertEquals("<p>100% #1</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(html.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }

    @Test
    public void imagePreviewShowsTheImageOrToastsAndCloses() throws Exception {
        URI server = URI.create(Constant.CONFIGURATION_MAIN);
        // The URL is built from the configuration address, so the image comes from this test's
        // server.
        ImagePreviewDialog preview = new ImagePreviewDialog(activity, server.resolve("/image.png").toString(), Color.RED);
        preview.show();
        ImageView image = (ImageView) preview.findViewById(R.id.image);
        // The image loads off the main thread, so the test polls until the image view is visible
        // and then expects a drawable and a hidden progress view.
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, preview.findViewById(R.id.progress_view).getVisibility());

        // A path the server does not have must close the dialog and show the "something went
        // wrong" toast.
        ImagePreviewDialog failing = new ImagePreviewDialog(activity, server.resolve("/missing.png").toString(), Color.RED);
        failing.show();
        waitFor(() -> !failing.isShowing());
        assertEquals(activity.getString(R.string.common_something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customLogWritesToTheLog() {
        CustomLog.debug("UiTest", "debug line");
        CustomLog.production("UiTest", "production line");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UiTest");
        // Logs for the tag come in write order: debug lines at DEBUG, production lines at INFO.
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("debug line", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals("production line", logs.get(1).msg);
    }
}
