/*
 * Keeps the app's current user in values stored through SharedPrefManager: a random id for a user
 * who is not logged in, and a stored id once login is called. getId prefers the logged-in id and
 * falls back to the random one. The profile getters look up the UserModel for that id and return
 * an empty string, zero or a default color when none is found. updateFavouritesAfterLogin and
 * logout move favourites between the two ids. Logout also clears flags, tokens and user data,
 * opens the default menu module, posts sticky events and drops the singleton.
 */
package us.elrotro.conferenceapp2.model;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.UUID;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.module.login.LogOutUserEvent;
import us.elrotro.conferenceapp2.module.login.ProfileChangedEvent;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.R;

public class MainUserModel {

    private static MainUserModel instance = null;
    private SharedPrefManager mPrefManager;

    private MainUserModel() {
        mPrefManager = SharedPrefManager.getInstance();
        // A random UUID is created only when none is stored, so later instances, including the one
        // built after logout, reuse the same not-logged-in id.
        if (mPrefManager.getString("MAIN_USER_NOTLOGGED_ID", null) == null) {
            String uuid = UUID.randomUUID().toString();
            mPrefManager.set("MAIN_USER_NOTLOGGED_ID", uuid);
        }
        CustomLog.debug("MAIN USER", "Creating with UUID: " + this.getId());
    }

    /**
     * After logout sets the instance to null, the next call builds a new one.
     */
    public static MainUserModel getInstance() throws NullPointerException {
        if (instance == null) {
            instance = new MainUserModel();
        }
        return instance;
    }

    /**
     * Being logged in only means that MAIN_USER_ID is present; authorisation is a separate flag
     * set by authorize.
     */
    public Boolean isLogged() {
        return mPrefManager.getString("MAIN_USER_ID", null) != null;
    }

    public Boolean isAuthorised() {
        return mPrefManager.getBoolean("AUTHORISED", false);
    }

    public String getNotLoggedId() {
        return mPrefManager.getString("MAIN_USER_NOTLOGGED_ID", null);
    }

    public String getId() {
        // Example: with only the random id stored this returns it; after login("42") it returns
        // "42" until logout removes MAIN_USER_ID.
        return mPrefManager.getString("MAIN_USER_ID", mPrefManager.getString("MAIN_USER_NOTLOGGED_ID", null));
    }

    /**
     * Same lookup as getId, but reads the preferences without creating the singleton.
     */
    public static String getUserId() {
        SharedPrefManager preferences = SharedPrefManager.getInstance();
        String notLoggedID = preferences.getString("MAIN_USER_NOTLOGGED_ID", null);
        return preferences.getString("MAIN_USER_ID", notLoggedID);
    }

    public String getName() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getName();
    }

    public String getPhotoUrl() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getPhotoUrl();
    }

    public String getPhotoThumbUrl() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getPhotoThumbUrl();
    }

    public String getMail() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getMail();
    }

    public String getRole() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getRole();
    }

    public String getColor() {
        UserModel u = UserModel.get(this.getId());
        // Falls back to a fixed hex color rather than an empty string, so a color value is
        // returned when no user record exists.
        return u == null ? "#00aeef" : u.getColor();
    }

    public String getOrganization() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getOrganization();
    }

    public String getStatus() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getStatus();
    }

    public UserModel getUser() {
        return UserModel.get(this.getId());
    }

    public String getFacebookProfileUrl() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getFacebookProfileUrl();
    }

    public String getTwitterProfileUrl() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getTwitterProfileUrl();
    }

    public String getLinkedInProfileUrl() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getLinkedInProfileUrl();
    }

    public String getGooglePlusProfileUrl() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getGooglePlusProfileUrl();
    }

    public String getFacebookId() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getFacebookId();
    }

    public String getTwitterId() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getTwitterId();
    }

    public String getLinkedInId() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getLinkedInId();
    }

    public String getGooglePlusId() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? "" : u.getGooglePlusId();
    }

    public int getFacebookFriendsCounter() {
        UserModel u = UserModel.get(this.getId());
        // The counter getters return 0 when no UserModel exists for the current id.
        return u == null ? 0 : u.getFacebookFriendsCounter();
    }

    public int getTwitterFollowersCounter() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? 0 : u.getTwitterFollowersCounter();
    }

    public int getLinkedInConnectionsCounter() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? 0 : u.getLinkedInConnectionsCounter();
    }

    public int getGooglePlusFriendsCounter() {
        UserModel u = UserModel.get(this.getId());
        return u == null ? 0 : u.getGooglePlusFriendsCounter();
    }

    public List<EventModel> getFavourites() {
        return EventModel.getMyFavoritesEvents();
    }

    /**
     * After login moves all favourites from the not-logged-in id to the user id
     */
    public void updateFavouritesAfterLogin() {
        String uuid = getNotLoggedId();
        // Without a stored not-logged-in id there is nothing to reassign.
        if (uuid == null)
            return;

        List<FavouriteModel> favourites = FavouriteModel.getAll();

        for (FavouriteModel f : favourites) {
            // Must run after login has stored MAIN_USER_ID; otherwise getId still returns the
            // not-logged-in id and each matching record is saved unchanged.
            if (f.getUserId().equals(uuid)) {
                f.setUserId(getId());
                f.save();
            }
        }
    }

    /**
     * After logout moves all favourites from the user id to the not-logged-in id
     */
    private void updateFavouritesAfterLogout() {
        // Has to be read while MAIN_USER_ID is still stored, which is why logout calls this method
        // before removing that key.
        String uuid = getId();
        String defUuid = getNotLoggedId();
        if (uuid == null)
            return;

        List<FavouriteModel> favourites = FavouriteModel.getAll();

        for (FavouriteModel f : favourites) {
            if (f.getUserId().equals(uuid)) {
                f.setUserId(defUuid);
                f.save();
            }
        }
    }

    public void authorize() {
        mPrefManager.set("AUTHORISED", true);
    }

    public void login(String id) {
        mPrefManager.set("MAIN_USER_ID", id);
    }

    public boolean showNetworkingTutorial() {
        // Each tutorial flag defaults to true, so the tutorial keeps showing until its store
        // method writes false.
        return mPrefManager.getBoolean("PREF_NETWORKING_ONBOARDING_SHOWED", true);
    }

    public boolean showMapTutorial() {
        return mPrefManager.getBoolean("PREF_MAP_ONBOARDING_SHOWED", true);
    }

    public boolean showPhotoBoothTutorial() {
        return mPrefManager.getBoolean("PREF_PHOTOBOOTH_ONBOARDING_SHOWED", true);
    }

    public boolean showGamificationTutorial() {
        return mPrefManager.getBoolean("PREF_GAMIFICATION_ONBOARDING_SHOWED", true);
    }

    public boolean showScanningChallengeTutorial() {
        return mPrefManager.getBoolean("PREF_SCANNINGCHALLENGE_ONBOARDING_SHOW", true);
    }

    public void storeNetworkingTutorialShowed() {
        mPrefManager.set("PREF_NETWORKING_ONBOARDING_SHOWED", false);
    }

    public void storeMapTutorialShowed() {
        mPrefManager.set("PREF_MAP_ONBOARDING_SHOWED", false);
    }

    public void storePhotoBoothTutorialShowed() {
        mPrefManager.set("PREF_PHOTOBOOTH_ONBOARDING_SHOWED", false);
    }

    public void storeGamificationTutorialShowed() {
        mPrefManager.set("PREF_GAMIFICATION_ONBOARDING_SHOWED", false);
    }

    public void storeScanningChallengeTutorialShow() {
        mPrefManager.set("PREF_SCANNINGCHALLENGE_ONBOARDING_SHOW", false);
    }

    public void logout(Context context) {
        // Runs first, while getId still returns the logged-in id, so favourites go back to the
        // not-logged-in id.
        updateFavouritesAfterLogout();

        if (getId() != null) {

            /* Removing user from user topic in Firebase */
            if (context.getResources().getBoolean(R.bool.enableFirebase)) {
                // Leaves the per-user topic built from the app id and the current id; this happens
                // only when the enableFirebase resource is true.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/user-" + Constant.APP_ID + "-" + getInstance().getId());
            }
        }

        // Resets authorisation, login, consent and loading flags and the access code, then clears
        // user data from the database.
        mPrefManager.set("AUTHORISED", false);
        mPrefManager.remove("MAIN_USER_ID");
        mPrefManager.set("IS_GDPR_APPROVED", false);
        mPrefManager.set("IS_LOADING_EVENT", true);
        mPrefManager.remove("ACCESS_CODE");

        Database.getInstance().clearUserData();
        // After the user's data is gone, the default menu row's module is opened.
        MenuModel defModule = MenuModel.getDefaultMenuRow();
        ModuleManager.getInstance().launchModuleAndFindSelection(defModule.getAction());

        // Sticky posts let subscribers that register later still receive the profile-change and
        // logout events.
        EventBus.getDefault().postSticky(new ProfileChangedEvent());
        EventBus.getDefault().postSticky(new LogOutUserEvent());

        // Clear access/refresh/expiration token
        clearTokens();

        // The next getInstance builds a new object; code that kept this one still holds it.
        instance = null;
    }

    public static String getAccessToken() {
        // Both tokens come back as an empty string when absent, for example after clearTokens.
        return SharedPrefManager.getInstance().getString("ACCESS_TOKEN", "");
    }

    public static String getRefreshToken() {
        return SharedPrefManager.getInstance().getString("REFRESH_TOKEN", "");
    }

    public static void clearTokens() {
        // The expiration entry is removed together with both tokens.
        SharedPrefManager prefManager = SharedPrefManager.getInstance();
        prefManager.remove("ACCESS_TOKEN");
        prefManager.remove("REFRESH_TOKEN");
        prefManager.remove("TOKEN_EXPIRATION_DATE");
    }
}
