/*
 * Builds rows from the agenda, news and shoutbox user adapters over items Database holds after
 * TestSetup.init, and checks their texts, colours, visibility and click events. Later rows are
 * fetched with the previous row as convertView, so the tests also show that each adapter resets
 * what an earlier item set. Clicks are checked through sticky events on the default EventBus. The
 * ImageLoader singleton is initialised only once, since it outlives each test.
 */
package us.elrotro.conferenceapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.events.DayEventsObject;
import us.elrotro.conferenceapp2.module.events.DayModel;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.EventsExpandableListAdapter;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.module.networking.ShowUserProfileEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.shoutbox.ShoutboxFilterUserListAdapter;
import us.elrotro.conferenceapp2.module.news.NewsListAdapter;
import us.elrotro.conferenceapp2.module.news.NewsModel;
import us.elrotro.conferenceapp2.module.news.ShareNewsEvent;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceappdemo.R;

/**
 * The agenda, news and shoutbox user lists over the sample configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private Context context;
    private LinearLayout parent;
    /**
     * Default display options, shared by the news and user adapters.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().build();

    @Before
    public void setUp() throws Exception {
        context = TestSetup.init();
        parent = new LinearLayout(context);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /**
     * Reads a TextView under the row by id. A missing view or one of another type fails with an
     * exception.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Expects a plain ColorDrawable background and throws ClassCastException for any other kind.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void agendaRows() throws Exception {
        // Groups events under each day by matching an event's "dayId" to the day's "id", keeping
        // the order Database gives. A day with no events gets an empty list.
        List<DayEventsObject> days = new ArrayList<>();
        for (JSONObject day : Database.getInstance().getItems("days")) {
            List<EventModel> events = new ArrayList<>();
            for (JSONObject event : Database.getInstance().getItems("events")) {
                if (event.getString("dayId").equals(day.getString("id"))) {
                    events.add(new EventModel(event));
                }
            }
            days.add(new DayEventsObject(new DayModel(day), events));
        }
        // Logging in as u1 and saving its favourite e1 happens before the adapter is built, so the
        // first event's row shows the star.
        MainUserModel.getInstance().login("u1");
        new FavouriteModel("u1", "e1").save();
        EventsExpandableListAdapter adapter = new EventsExpandableListAdapter(context, days);

        assertEquals("Day 1 // 6/10/30", text(adapter.getGroupView(0, false, null, parent), R.id.name));
        View row = adapter.getChildView(0, 0, false, null, parent);
        assertEquals("Opening keynote", text(row, R.id.title));
        // Sorted by sort, then by last name.
        assertEquals("Main hall | Bob Abe, Ann Zed, Zoe Adams", text(row, R.id.info));
        // The row's background takes the colour of the event's path, and the path's name goes into
        // info_path.
        assertEquals(Color.parseColor("#1e88e5"), color(row.findViewById(R.id.background_layout)));
        assertEquals("Business", text(row, R.id.info_path));
        // The logged-in user's favourite is shifted by the star.
        assertEquals(context.getResources().getDimension(R.dimen.favourite_event_star_without_margins_size),
                row.findViewById(R.id.content_layout).getTranslationX(), 0);

        // Passing the previous row as convertView makes the adapter reuse it, so anything the
        // first event set must be cleared here.
        row = adapter.getChildView(0, 1, false, row, parent);
        // The second event has no place or speakers, so its info line is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.info).getVisibility());
        // The recycled row keeps nothing of the path before.
        assertEquals(Color.TRANSPARENT, color(row.findViewById(R.id.background_layout)));
        assertEquals("", text(row, R.id.info_path));
        assertEquals(0, row.findViewById(R.id.content_layout).getTranslationX(), 0);
        // The info line is visible again after being hidden, so the adapter sets its visibility
        // both ways.
        row = adapter.getChildView(1, 0, false, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.info).getVisibility());
        assertEquals("Room B", text(row, R.id.info));
        assertEquals("Zoe Adams", text(adapter.getChildView(1, 1, false, row, parent), R.id.info));
        // The same list handed again stays whole.
        adapter.setEvents(days);
        // The sample configuration has two days.
        assertEquals(2, adapter.getGroupCount());
    }

    @Test
    public void newsRows() {
        List<NewsModel> news = new ArrayList<>();
        for (JSONObject json : Database.getInstance().getItems("news")) {
            news.add(new NewsModel(json));
        }
        NewsListAdapter adapter = new NewsListAdapter(context, news, ImageLoader.getInstance(), options);

        View row = adapter.getView(0, null, parent);
        // The expected text is built with the same DateUtils helper from the item's timestamp
        // rather than written out.
        assertEquals(DateUtils.getTimeAgo(context, 1907300000L).toString(), text(row, R.id.date));
        assertEquals("Welcome", text(row, R.id.name));
        assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.name)).getTypeface().getStyle());
        assertEquals(context.getResources().getColor(R.color.news_news), color(row.findViewById(R.id.bar)));
        assertEquals(context.getDrawable(R.drawable.news_icon_news).getConstantState(),
                row.findViewById(R.id.logo).getBackground().getConstantState());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
        row.findViewById(R.id.share_button).performClick();
        // Tapping share posts a sticky ShareNewsEvent carrying the row's news item.
        assertEquals("Welcome", EventBus.getDefault().getStickyEvent(ShareNewsEvent.class).getNews().getTitle());

        // Item 2, drawn into the recycled row, takes the Facebook colour and hides the image and
        // share button that item 0 showed.
        row = adapter.getView(2, row, parent);
        assertEquals(context.getResources().getColor(R.color.news_facebook), color(row.findViewById(R.id.bar)));
        assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.share_button).getVisibility());
        // Only a non-"news" item with an address is enabled.
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertFalse(adapter.isEnabled(2));
    }

    @Test
    public void shoutboxUserRows() {
        List<UserModel> users = new ArrayList<>();
        for (JSONObject json : Database.getInstance().getItems("users")) {
            users.add(new UserModel(json));
        }
        ShoutboxFilterUserListAdapter adapter = new ShoutboxFilterUserListAdapter(context, users, ImageLoader.getInstance(), options);

        // The photo reference from the first row is kept. The later assertion on it depends on
        // getView(1, row, parent) reusing that same row.
        View row = adapter.getView(0, null, parent);
        ImageView photo = row.findViewById(R.id.user_photo);
        assertEquals("Ann Zed", text(row, R.id.user_name));
        // An unblocked user's photo has no colour filter, and tapping it posts a sticky
        // ShowUserProfileEvent with the user's id.
        assertNull(photo.getColorFilter());
        photo.performClick();
        assertEquals("u1", EventBus.getDefault().getStickyEvent(ShowUserProfileEvent.class).getUserId());

        row = adapter.getView(1, row, parent);
        assertEquals("Bob Abe", text(row, R.id.user_name));
        // A blocked user is grey.
        assertNotNull(photo.getColorFilter());
    }
}
