package us.elrotro.conferenceapp2.network;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import us.elrotro.conferenceapp2.configuration.ConfigurationResponse;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * HTTP requests to the conference server. Each request sends the given ETag as If-None-Match, so
 * the server answers 304 when nothing changed. The Basic credentials are a setting: the system
 * property "conference.server.credentials" as "user:password".
 */
public class ServerManager {

    private static final String LOG_TAG = ServerManager.class.getName();
    private static final int TIMEOUT = 15000;

    private static ServerManager instance;

    public static ServerManager getInstance() {
        if (instance == null) {
            instance = new ServerManager();
        }
        return instance;
    }

    /**
     * Opens the configuration download. Null without a network, on an error, and for any status
     * but 200 (a 304 means the stored configuration is current).
     */
    public ConfigurationResponse get(String url, String etag, Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = open(url, etag, false);
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                return new ConfigurationResponse(connection);
            }
            CustomLog.debug(LOG_TAG, "No configuration from " + url + ": " + status);
        } catch (IOException e) {
            CustomLog.debug(LOG_TAG, "Configuration download failed: " + e);
        }
        if (connection != null) {
            connection.disconnect();
        }
        return null;
    }

    /**
     * Loads the page with Basic authentication. Null when the request fails; otherwise the status,
     * the ETag and the body, also for an error status.
     */
    public ServerResponseModel loadPageWithBasicAuthentication(String url, String etag) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, etag, true);
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ServerResponseModel(status, connection.getHeaderField("ETag"), read(in));
        } catch (IOException e) {
            CustomLog.debug(LOG_TAG, "Loading " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url, String etag, boolean basicAuthentication) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        if (etag != null && !etag.isEmpty()) {
            connection.setRequestProperty("If-None-Match", etag);
        }
        String credentials = System.getProperty("conference.server.credentials");
        if (basicAuthentication && credentials != null) {
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
