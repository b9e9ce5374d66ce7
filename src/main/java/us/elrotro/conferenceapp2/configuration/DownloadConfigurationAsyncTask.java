/*
 * Background task that requests the app's configuration from the server, sending the etag saved
 * after the last successful download, and parses the response stream with JSONParser. A successful
 * parse saves the response's new etag and yields true; a null response or a failed parse yields
 * false. The listener given as the first task parameter receives that Boolean when the task
 * finishes.
 */
package us.elrotro.conferenceapp2.configuration;

import android.content.Context;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Async Task downloading configuration.
 */
public class DownloadConfigurationAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = DownloadConfigurationAsyncTask.class.getName();

    private Context context;
    private SharedPrefManager _prefManager;
    private AsyncTaskListener callback = null;

    public DownloadConfigurationAsyncTask(Context context) {
        super(TAG);
        this.context = context;
        this._prefManager = SharedPrefManager.getInstance();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener is kept as the callback.
            callback = params[0];
        }

        // The stored etag of the last successful download is sent with the request
        String etag = _prefManager.getString("PREF_LAST_CONF_DOWNLOAD_", "");

        ConfigurationResponse response = ServerManager.getInstance().get(Constant.CONFIGURATION_MAIN + Constant.APP_ID, etag, context);
        if (response != null) {
            // The parser is given this task as well as the stream.
            boolean result = JSONParser.parseConfiguration(response.getStream(), this);
            // The client is closed after parsing, whether parsing succeeded or not.
            response.getClient().close();
            if (result) {
                // The etag is saved only on success, so after a failed parse the next request
                // sends the previous etag again.
                _prefManager.set("PREF_LAST_CONF_DOWNLOAD_", response.getEtag());
                return true;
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
        // Hands the Boolean result to the listener captured in doInBackground, if there was one.
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
