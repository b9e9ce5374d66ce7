package us.elrotro.conferenceapp2.managers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import us.elrotro.conferenceapp2.configuration.DownloadConfigurationAsyncTask;
import us.elrotro.conferenceapp2.configuration.UpdateConfigurationProgressEvent;
import us.elrotro.conferenceapp2.configuration.UpdateDownloadingProgressEvent;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.consultants.ConsultantMessageModel;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Reads the server's documents (samples in stubs/conference/) into the Database and models.
 *
 * Configuration (CONFIGURATION_MAIN + APP_ID): one JSON object whose every member is a list of
 * item objects. Each item is stored whole in the Database "items" table under its list's name and
 * its "id" (its index when it has none); a new configuration replaces the stored one. Lists:
 *   modules           {id, type ("news", "timetables", ...), name}                    ModuleModel
 *   menu              {action ("moduleType/moduleId"), default (true on one row)}     MenuModel
 *   days              {id, moduleId, name}                                            DayModel
 *   events            {id, moduleId, dayId, name, start, end (epoch seconds, strings),
 *                      place {name}, path {name, color "#RRGGBB"}, speakers [{name, sort}]} EventModel
 *   newsSources       {id, moduleId, type, name}; type is news, facebook, twitter, youtube, rss
 *                     or instagram                                                    NewsSourcesModel
 *   news              {id, moduleId, type, title, text, date (epoch seconds, string), photoUrl, url}
 *   users             {id, name, mail, role, color, organization, status, photoUrl, photoThumbUrl,
 *                      blocked, online, facebook|twitter|linkedIn|googlePlus + ProfileUrl and Id,
 *                      facebookFriendsCounter, twitterFollowersCounter,
 *                      linkedInConnectionsCounter, googlePlusFriendsCounter}          UserModel
 *   bannersComponents {id}                                                            BannersComponentModel
 *   banners           {id (int), type (TOP, DOWN or POPUP), sourceComponentId (int), bannerUrl,
 *                      popupUrl, redirectUrl}                                         BannerModel
 *   beacons           {id (int), uuid (the device id), event {title, description,
 *                      actionType ("standard" or "module"), action (a menu action)}} BeaconDbHelper
 * Favourites: a JSON array of event ids, e.g. ["e1", "e3"].
 * Consultant messages: a JSON array of {id, message, timestamp (epoch seconds), fromConsultant}.
 */
public class JSONParser {

    private static final String TAG = JSONParser.class.getName();

    /**
     * Items stored so far; callers reset it before a new first download.
     */
    private static int itemCounter = 0;

    public static void setItemCounter(int counter) {
        itemCounter = counter;
    }

    /**
     * Reads the stream (posting download percent), then stores every item of the document in one
     * transaction (posting item progress). False, with the stored configuration kept, for an
     * unreadable or malformed document or a cancelled task.
     */
    public static boolean parseConfiguration(InputStream stream, DownloadConfigurationAsyncTask task) {
        JSONObject document;
        try {
            document = new JSONObject(read(stream));
        } catch (IOException | JSONException e) {
            CustomLog.debug(TAG, "Configuration not read: " + e.getMessage());
            return false;
        }

        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            int allItemsCount = 0;
            for (Iterator<String> types = document.keys(); types.hasNext(); ) {
                allItemsCount += document.getJSONArray(types.next()).length();
            }
            db.delete(Database.TABLE_ITEMS, null, null);
            for (Iterator<String> types = document.keys(); types.hasNext(); ) {
                String type = types.next();
                JSONArray items = document.getJSONArray(type);
                for (int i = 0; i < items.length(); i++) {
                    if (task != null && task.isCancelled()) {
                        return false;
                    }
                    JSONObject item = items.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("type", type);
                    values.put("id", item.optString("id", String.valueOf(i)));
                    values.put("json", item.toString());
                    db.insertWithOnConflict(Database.TABLE_ITEMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    post(new UpdateConfigurationProgressEvent(allItemsCount, ++itemCounter));
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (JSONException e) {
            CustomLog.debug(TAG, "Configuration not parsed: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The percent is known when the stream reports its size up front (available()); it ends at
     * 100 either way.
     */
    private static String read(InputStream stream) throws IOException {
        int size = stream.available();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (size > 0) {
                post(new UpdateDownloadingProgressEvent(Math.min(100, (int) (out.size() * 100L / size))));
            }
        }
        post(new UpdateDownloadingProgressEvent(100));
        return out.toString("UTF-8");
    }

    /**
     * Progress events go out on the main thread, where their subscribers draw.
     */
    private static void post(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    public static List<ConsultantMessageModel> parseConsultantsMessages(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        List<ConsultantMessageModel> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            messages.add(new ConsultantMessageModel(array.getJSONObject(i)));
        }
        return messages;
    }

    /**
     * Replaces the current user's (MainUserModel's id) favourites with the event ids of the body.
     * Nothing changes when the body is malformed.
     */
    public static void parseMainUserFavourites(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        List<String> eventIds = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            eventIds.add(array.getString(i));
        }
        String userId = MainUserModel.getInstance().getId();
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(Database.TABLE_FAVOURITES, "user_id = ?", new String[]{userId});
            for (String eventId : eventIds) {
                new FavouriteModel(userId, eventId).save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
