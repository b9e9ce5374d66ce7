/*
 * Fetches one page of chat messages between the current user and a consultant within a component,
 * either older or later than a timestamp, and hands the parsed list to a listener on the UI
 * thread. componentId, consultantId, timestamp and loadMore have to be set before execute, because
 * doInBackground reads them when it builds the URL. An etag stored per component is sent with the
 * request. A response whose etag matches the stored one is treated as "nothing new" and yields
 * null, as do cancellation, non-200 responses and JSON errors.
 */
package us.elrotro.conferenceapp2.module.consultants;

import java.util.List;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class GetConsultantsMessagesAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, List<ConsultantMessageModel>> {
    public static final String TAG = GetConsultantsMessagesAsyncTask.class.getSimpleName();

    private String componentId;
    private String consultantId;
    private long timestamp;
    /**
     * When true the request asks for messages "older" than timestamp, otherwise "later" ones.
     */
    private boolean loadMore;
    private AsyncTaskListener callback = null;

    public GetConsultantsMessagesAsyncTask() {
        super(TAG);
    }

    public GetConsultantsMessagesAsyncTask(boolean isRegistrable) {
        super(TAG, isRegistrable);
    }

    public GetConsultantsMessagesAsyncTask(boolean isRegistrable, boolean canWait) {
        super(TAG, isRegistrable, canWait);
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getConsultantId() {
        return consultantId;
    }

    public void setConsultantId(String consultantId) {
        this.consultantId = consultantId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ConsultantMessageModel> doInBackground(AsyncTaskListener... listeners) {
        if (listeners != null && listeners.length > 0) {
            // Only the first listener is kept. It is stored for onPostExecute, which runs on the
            // UI thread.
            callback = listeners[0];
        }
        if (!isCancelled()) {
            SharedPrefManager spm = SharedPrefManager.getInstance();
            // The etag key includes only the component id, and an empty string is sent when
            // nothing is stored yet.
            String etag = spm.getString("PREF_LAST_CONSULTANTS_MSG_DOWNLOAD_" + componentId, "");

            // Example URL with componentId "c1", consultantId "k2", user id "u3", timestamp 1500
            // and loadMore true: <CONFIGURATION_CONSULTANTS>/c1/messages/k2/u3/1500/older.
            ServerResponseModel serverResponseModel = ServerManager.getInstance().loadPageWithBasicAuthentication(
                    Constant.CONFIGURATION_CONSULTANTS + "/" + componentId + "/messages/" + consultantId + "/" + MainUserModel.getInstance().getId() + "/" + timestamp + "/" + (loadMore ? "older" : "later"),
                    etag);

            // Cancellation is checked again after the network call, so a task cancelled during the
            // request returns null without parsing.
            if (!isCancelled() && serverResponseModel != null && serverResponseModel.getStatusCode() == 200) {
                try {
                    String newEtag = serverResponseModel.getEtag();

                    // A server that sends no etag always counts as changed, and null is then
                    // stored as the new etag.
                    if (newEtag == null || !newEtag.equals(etag)) {
                        spm.set("PREF_LAST_CONSULTANTS_MSG_DOWNLOAD_" + componentId, newEtag);
                        return JSONParser.parseConsultantsMessages(serverResponseModel.getBody());
                    }
                } catch (JSONException ex) {
                }
            }
        }
        // Null is returned for cancellation, any status other than 200, an unchanged etag or a
        // JSONException, so listeners cannot tell these cases apart.
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(List<ConsultantMessageModel> consultantMessageModels) {
        super.onPostExecute(consultantMessageModels);
        if(callback != null) {
            callback.onTaskFinished(consultantMessageModels);
        }
    }
}
