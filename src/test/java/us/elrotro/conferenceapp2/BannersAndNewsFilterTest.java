/*
 * Drives the news filter, banner rotation and popup banner in the running main activity, against
 * the sample configuration served by the local server that DialogsTest starts. Each test starts
 * from cleared sticky events, a stored unchecked state for one source, and a browser activity
 * registered for both banner addresses. Results are read from preferences, sticky events, the log,
 * dialogs and started intents. updateConfiguration publishes new JSON on the server and asks
 * ConfigurationManager to apply it, and tearDown stops the app and the server.
 */
package us.elrotro.conferenceapp2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.elrotro.conferenceapp2.DialogsTest.waitFor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;

import conference.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.BaseFragment;
import us.elrotro.conferenceapp2.module.banners.BannersManager;
import us.elrotro.conferenceapp2.module.banners.PopupBannerDialog;
import us.elrotro.conferenceapp2.module.news.NewsFilterChangeEvent;
import us.elrotro.conferenceapp2.module.news.NewsFilterFragment;
import us.elrotro.conferenceapp2.module.news.NewsFilterItem;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;
import us.elrotro.conferenceappdemo.R;

/** The news filter, banners and the popup banner on the sample configuration. */
@RunWith(RobolectricTestRunner.class)
public class BannersAndNewsFilterTest {
    /**
     * Preference keys holding the last shown top banner id and popup banner id.
     */
    private static final String TOP = "KEY_RECENTLY_SHOWN_AGENDA_TOP", POPUP = "KEY_RECENTLY_SHOWN_AGENDA_POPUP";
    private ConferenceServer server;
    private ActivityController<MainFragmentActivity> app;
    private MainFragmentActivity activity;
    private SharedPrefManager prefs;
    private FragmentManager fragments;

    @Before
    public void setUp() throws Exception {
        // Sticky events stay in the default bus across tests, so the filter change read later can
        // only come from this test.
        EventBus.getDefault().removeAllStickyEvents();
        SharedPrefManager.initialize(RuntimeEnvironment.getApplication());
        // Stored before the app starts, so the second source shows unchecked in the filter.
        SharedPrefManager.getInstance().set("twitter", false);
        server = DialogsTest.startServer();
        app = DialogsTest.startApp();
        activity = app.get();
        prefs = SharedPrefManager.getInstance();
        fragments = activity.getSupportFragmentManager();
        // Gives the view intent of each banner address an activity to resolve to, so a click shows
        // up as a started intent.
        for (String url : new String[]{"http://www.example.com", "http://example.org/6"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
    }

    @After
    public void tearDown() {
        DialogsTest.stop(app, server);
    }

    @Test
    public void newsFilterShowsStoredStatesPostsChangesAndFollowsTheConfiguration() throws Exception {
        // Its view built again, as on a return from the back stack, shows each source once.
        Fragment filter = fragments.findFragmentByTag(NewsFilterFragment.TAG);
        // Detach destroys the fragment's view and attach builds it again on the same instance, and
        // commitNow runs each step at once.
        fragments.beginTransaction().detach(filter).commitNow();
        fragments.beginTransaction().attach(filter).commitNow();
        LinearLayout sources = (LinearLayout) activity.findViewById(R.id.source_layout);
        assertEquals("Conference news:true Twitter:false Facebook:true Blog:true ", describe(sources));
        // Index 2 is the second check box, since the check boxes sit at even indices.
        CheckBox twitter = (CheckBox) sources.getChildAt(2);
        assertTrue(twitter.getButtonDrawable() instanceof CheckedEffectStateListDrawable);
        twitter.performClick();
        // The click first logs the source change under the analytics manager's class-name tag.
        assertEquals("Notifications - News List - Source Change: twitter", ShadowLog.getLogsForTag(GoogleAnalyticsManager.class.getName()).get(0).msg);
        // The change is also posted as a sticky event whose item is the clicked source, now
        // checked.
        NewsFilterItem changed = EventBus.getDefault().getStickyEvent(NewsFilterChangeEvent.class).getItem();
        assertEquals("twitter", changed.getName());
        assertTrue(changed.isChecked());

        JSONObject configuration = new JSONObject(Files.readString(Path.of("stubs/conference/configuration.json")));
        // Removing index 3 drops the fourth source, and the earlier click keeps the second source
        // checked after the reload.
        configuration.getJSONArray("newsSources").remove(3);
        updateConfiguration(configuration);
        // Three sources make six children, as describe reads every other child.
        waitFor(() -> sources.getChildCount() == 6);
        assertEquals("Conference news:true Twitter:true Facebook:true ", describe(sources));

        // Removing the module at index 1 leads to the content-deleted alert.
        configuration.getJSONArray("modules").remove(1);
        updateConfiguration(configuration);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.content_deleted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void bannersRotateByStoredIdOnAVisibleScreenAndOpenTheirAddress() {
        BaseFragment fragment = new BaseFragment();
        // A fragment without a view, added by tag and not hidden, serves as the banners' host.
        fragments.beginTransaction().add(fragment, "banners").commitNow();
        ImageView top = new ImageView(activity), down = new ImageView(activity);
        // With the sample banners, the stored top id 7 moves to 9, and then 9 wraps around to 4.
        prefs.set(TOP, 7);
        loadBanners(fragment, top, down);
        assertEquals(9, prefs.getInt(TOP, -1));
        // The lower view's tag is set from the bottom banner.
        assertEquals("example.org", down.getTag());
        loadBanners(fragment, top, down);
        assertEquals(4, prefs.getInt(TOP, -1));
        // The top banner opens its address through the registered browser.
        top.performClick();
        assertEquals(Uri.parse("http://www.example.com"), shadowOf(activity).getNextStartedActivity().getData());

        // Once the fragment is hidden, loading leaves the stored id at 4.
        fragments.beginTransaction().hide(fragment).commitNow();
        loadBanners(fragment, top, down);
        assertEquals(4, prefs.getInt(TOP, -1));
        prefs.set("entrances", 2);
        // updateEntranceCounterForPopup sets the counter of 2 back to 0.
        new BannersManager(fragment, "entrances").updateEntranceCounterForPopup();
        assertEquals(0, prefs.getInt("entrances", -1));
    }

    @Test
    public void popupShowsOnTheFirstAndFourthEntranceAndRotates() {
        // The app's first start showed the first POPUP banner.
        PopupBannerDialog popup = (PopupBannerDialog) fragments.findFragmentByTag(PopupBannerDialog.TAG);
        // Not cancelable, so back presses and outside touches don't dismiss it.
        assertFalse(popup.isCancelable());
        // The first start stored popup id 6, and its image opens that banner's address.
        assertEquals(6, prefs.getInt(POPUP, -1));
        popup.getDialog().findViewById(R.id.popup_banner_image).performClick();
        assertEquals(Uri.parse("http://example.org/6"), shadowOf(activity).getNextStartedActivity().getData());
        popup.getDialog().findViewById(R.id.popup_banner_close).performClick();

        // Each new activity is one more entrance. The second and third show no popup, and the
        // fourth shows one and moves the stored popup id to 8.
        for (int entrance = 2; entrance <= 4; entrance++) {
            ActivityController<MainFragmentActivity> start = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            TestSetup.idle();
            assertEquals(entrance == 4, start.get().getSupportFragmentManager().findFragmentByTag(PopupBannerDialog.TAG) != null);
            // Each activity is torn down before the next one starts.
            start.pause().stop().destroy();
        }
        assertEquals(8, prefs.getInt(POPUP, -1));
    }

    private void loadBanners(BaseFragment fragment, ImageView top, ImageView down) {
        BannersManager manager = new BannersManager(fragment, "entrances");
        manager.setBannerImageViews(top, down);
        manager.loadBanners("2", true);
    }

    private void updateConfiguration(JSONObject configuration) {
        server.put("/configuration/" + Constant.APP_ID, configuration.toString(), false);
        ConfigurationManager.getInstance().updateApplicationIfNewConfigurationAvailable(null, activity);
    }

    /**
     * Reads every second child as a check box and writes its label, a colon, its checked state and
     * a space.
     */
    private static String describe(LinearLayout sources) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sources.getChildCount(); i += 2) {
            CheckBox box = (CheckBox) sources.getChildAt(i);
            text.append(box.getText()).append(':').append(box.isChecked()).append(' ');
        }
        return text.toString();
    }
}
