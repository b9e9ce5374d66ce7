/*
 * Runs the favourites and consultant-message tasks against a ConferenceServer built with
 * "app:secret", the same value also set as the system property "conference.server.credentials".
 * run() starts a task with a listener and polls until onTaskFinished fires. The tests check which
 * paths are requested for an anonymous and a logged-in user, what each task returns for new,
 * unchanged and unparsable bodies, and how ETags are stored in SharedPrefManager.
 */
package us.elrotro.conferenceapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import conference.ConferenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.consultants.ConsultantMessageModel;
import us.elrotro.conferenceapp2.module.consultants.GetConsultantsMessagesAsyncTask;
import us.elrotro.conferenceapp2.module.events.CheckUserFavouritesAsyncTask;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;

/**
 * Favourites and consultant messages from the stand-in server, with Basic
 * authentication and ETags.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndConsultantsTest {

    private ConferenceServer server;

    @Before
    public void setUp() throws Exception {
        TestSetup.init();
        System.setProperty("conference.server.credentials", "app:secret");
        server = new ConferenceServer(URI.create(Constant.CONFIGURATION_MAIN).getPort(), "app:secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The sentinel tells "not finished yet" apart from a finished task whose result is null, which
     * the message task returns for unchanged or bad bodies.
     */
    private static final Object NONE = new Object();

    private static Object run(AsyncTaskBase<AsyncTaskListener, String, ?> task) throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result back to this method.
        final Object[] result = {NONE};
        task.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object object) {
                result[0] = object;
            }
        });
        // Up to 500 rounds of 10 ms sleep plus a main-looper idle, about 5 s. If the listener
        // never fires, NONE is returned and the equality assertions that follow fail.
        for (int i = 0; i < 500 && result[0] == NONE; i++) {
            Thread.sleep(10);
            TestSetup.idle();
        }
        return result[0];
    }

    private static String sample(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/conference", name)), StandardCharsets.UTF_8);
    }

    private static Object favourites() throws InterruptedException {
        CheckUserFavouritesAsyncTask task = new CheckUserFavouritesAsyncTask();
        // Component "7" makes the anonymous path /favourites/7, and a logged-in user adds its id,
        // as in /favourites/7/u1.
        task.setComponentId("7");
        return run(task);
    }

    @Test
    public void favouritesOfNotLoggedAndLoggedUser() throws Exception {
        String body = sample("favourites.json");
        server.put("/favourites/7", body, true);
        // A new body answers true, and both sample favourites are saved under the not-logged
        // device id.
        assertEquals(true, favourites());
        String device = MainUserModel.getInstance().getNotLoggedId();
        assertTrue(FavouriteModel.exists(device, "e1") && FavouriteModel.exists(device, "e3"));
        String etag = SharedPrefManager.getInstance().getString("PREF_LAST_FAVOURITES_DOWNLOAD", "");
        assertFalse(etag.isEmpty());

        // A logged-in user asks its own path; a body that doesn't parse keeps the old ETag.
        MainUserModel.getInstance().login("u1");
        server.put("/favourites/7/u1", "{broken", true);
        assertEquals(false, favourites());
        assertEquals(etag, SharedPrefManager.getInstance().getString("PREF_LAST_FAVOURITES_DOWNLOAD", ""));
        // Another status (unchanged: 304) answers false.
        server.put("/favourites/7/u1", body, true);
        assertEquals(false, favourites());
        // Exactly three requests in order: the anonymous one, then two on the logged-in user's
        // path.
        assertEquals(List.of("/favourites/7", "/favourites/7/u1", "/favourites/7/u1"), server.getRequestedPaths());
    }

    private static GetConsultantsMessagesAsyncTask task(boolean older) {
        GetConsultantsMessagesAsyncTask task = new GetConsultantsMessagesAsyncTask();
        task.setComponentId("7");
        task.setConsultantId("3");
        // Timestamp 1500 and loadMore pick the path ending: true asks ".../1500/older" and false
        // asks ".../1500/later".
        task.setTimestamp(1500);
        task.setLoadMore(older);
        return task;
    }

    private static Object messages(boolean older) throws InterruptedException {
        return run(task(older));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void consultantMessages() throws Exception {
        String body = sample("consultant-messages.json");
        String user = MainUserModel.getInstance().getId();
        // Both directions serve the same document, so only the stored ETag decides whether the
        // later request counts as unchanged.
        server.put("/consultants/7/messages/3/" + user + "/1500/older", body, true);
        server.put("/consultants/7/messages/3/" + user + "/1500/later", body, true);
        // The sample holds two messages: the first is from the consultant and the second asks
        // where room B is.
        List<ConsultantMessageModel> list = (List<ConsultantMessageModel>) messages(true);
        assertEquals(2, list.size());
        assertEquals("Where is room B?", list.get(1).getMessage());
        assertTrue(list.get(0).isFromConsultant());

        // The ETag is kept per component, so the same document on the other path is unchanged.
        String etag = SharedPrefManager.getInstance().getString("PREF_LAST_CONSULTANTS_MSG_DOWNLOAD_7", "");
        assertNull(messages(false));
        server.put("/consultants/7/messages/3/" + user + "/1500/later", "not json", true);
        assertNull(messages(false));
        // A bad body answers null, its ETag stored all the same.
        assertNotEquals(etag, SharedPrefManager.getInstance().getString("PREF_LAST_CONSULTANTS_MSG_DOWNLOAD_7", ""));
        // Requests so far are older, later, later, so index 2 is the second "later" request, the
        // one that got the bad body.
        assertEquals("/consultants/7/messages/3/" + user + "/1500/later", server.getRequestedPaths().get(2));
        // Run without a listener, the task still loads its messages.
        assertEquals(2, ((List<?>) task(true).executeTask().get(5, TimeUnit.SECONDS)).size());
    }
}
