package us.elrotro.conferenceapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.module.login.LogOutUserEvent;
import us.elrotro.conferenceapp2.module.login.ProfileChangedEvent;

/**
 * The user session of MainUserModel.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void loginThenLogout() throws Exception {
        Context context = TestSetup.init();
        SharedPrefManager prefs = SharedPrefManager.getInstance();
        MainUserModel user = MainUserModel.getInstance();
        String device = user.getNotLoggedId();
        // The device's favourite and an unrelated user's row are both stored, so the move at login
        // and the deletion at logout can both be observed.
        new FavouriteModel(device, "e1").save();
        new FavouriteModel("u2", "e2").save();
        assertFalse(user.isLogged());
        assertEquals("", user.getName());

        user.login("u1");
        user.authorize();
        user.updateFavouritesAfterLogin();
        // Tokens are stored so that logout has values to clear.
        prefs.set("ACCESS_TOKEN", "a");
        prefs.set("ACCESS_CODE", "c");
        assertTrue(user.isLogged() && user.isAuthorised());
        assertEquals("u1", MainUserModel.getUserId());
        assertEquals("Ann Zed", user.getName());
        assertEquals("#e53935", user.getColor());
        assertEquals(120, user.getTwitterFollowersCounter());
        assertTrue(FavouriteModel.exists("u1", "e1"));
        // Login moves the device's favourite to the user id rather than copying it.
        assertFalse(FavouriteModel.exists(device, "e1"));
        assertEquals("e1", user.getFavourites().get(0).getId());
        assertTrue(user.showMapTutorial());
        user.storeMapTutorialShowed();
        assertFalse(user.showMapTutorial());

        user.logout(context);
        assertTrue(FirebaseMessaging.getInstance().getUnsubscribedTopics().contains("/topics/user-1-u1"));
        assertFalse(user.isLogged() || user.isAuthorised());
        assertEquals(device, MainUserModel.getUserId());
        assertFalse(prefs.getBoolean("IS_GDPR_APPROVED", true));
        assertTrue(prefs.getBoolean("IS_LOADING_EVENT", false));
        assertEquals(null, prefs.getString("ACCESS_CODE", null));
        assertEquals("", MainUserModel.getAccessToken());
        // The user's favourites are back under the device id; another user's rows are gone.
        assertTrue(FavouriteModel.exists(device, "e1"));
        assertFalse(FavouriteModel.exists("u1", "e1") || FavouriteModel.exists("u2", "e2"));
        assertEquals("news/3", prefs.getString("SELECTED_MENU_ACTION", null));
        assertNotNull(EventBus.getDefault().getStickyEvent(ProfileChangedEvent.class));
        assertNotNull(EventBus.getDefault().getStickyEvent(LogOutUserEvent.class));
        // Logout replaces the singleton, so later code must call getInstance again rather than
        // keep user.
        assertTrue(MainUserModel.getInstance() != user);

        // Another install gets an id of its own.
        prefs.remove("MAIN_USER_NOTLOGGED_ID");
        // With the stored id removed, init clears the singleton, and the next instance must create
        // a new not-logged id.
        TestSetup.init();
        assertNotEquals(device, MainUserModel.getInstance().getNotLoggedId());
    }
}
