/*
 * Downloads the favourites for one component and passes them to
 * JSONParser.parseMainUserFavourites, then reports success as a Boolean to a listener on the UI
 * thread. The user id is added to the URL only when the user is logged in. A single etag
 * preference is shared by every component and login state. That etag is saved only after a
 * successful parse, so a failed parse leaves the old value for the next request.
 */
package us.elrotro.conferenceapp2.module.events;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class CheckUserFavouritesAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = CheckUserFavouritesAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private String componentId;

    public CheckUserFavouritesAsyncTask() {
        super(TAG);
    }

    public CheckUserFavouritesAsyncTask(boolean isRegistrable) {
        super(TAG, isRegistrable);
    }

    public CheckUserFavouritesAsyncTask(boolean isRegistrable, boolean canWait) {
        super(TAG, isRegistrable, canWait);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... listeners) {
        if (listeners != null) {
            // Only the first listener is kept, to be called back from onPostExecute.
            this.callback = listeners[0];
        }

        if (!isCancelled()) {
            final SharedPrefManager spm = SharedPrefManager.getInstance();
            ServerResponseModel serverResponse;

            // Logged-in users fetch <CONFIGURATION_FAVOURITES>/<componentId>/<userId>. Guests
            // fetch <CONFIGURATION_FAVOURITES>/<componentId>.
            if (MainUserModel.getInstance().isLogged()) {
                serverResponse = ServerManager.getInstance().loadPageWithBasicAuthentication(
                        Constant.CONFIGURATION_FAVOURITES + "/" + componentId + "/" + MainUserModel.getInstance().getId(),
                        spm.getString("PREF_LAST_FAVOURITES_DOWNLOAD", ""));
            } else {
                serverResponse = ServerManager.getInstance().loadPageWithBasicAuthentication(
                        Constant.CONFIGURATION_FAVOURITES + "/" + componentId,
                        spm.getString("PREF_LAST_FAVOURITES_DOWNLOAD", ""));
            }

            // Both 200 and 201 count as success. Any other status, or a null response, returns
            // false.
            if (serverResponse != null && (serverResponse.getStatusCode() == 200 || serverResponse.getStatusCode() == 201)) {
                try {
                    JSONParser.parseMainUserFavourites(serverResponse.getBody());
                    // The etag is stored after parsing, so a JSONException skips this line and the
                    // next run resends the previous etag.
                    spm.set("PREF_LAST_FAVOURITES_DOWNLOAD", serverResponse.getEtag());

                    // The task returns only whether it succeeded. The parsed favourites are not
                    // returned.
                    return true;
                } catch (JSONException ex) { }
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
}
