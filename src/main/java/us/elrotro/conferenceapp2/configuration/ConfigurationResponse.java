package us.elrotro.conferenceapp2.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * An open configuration download: the body stream, the connection it comes from and the ETag of
 * the served configuration. The client must be closed once the stream has been read.
 */
public class ConfigurationResponse {

    private InputStream stream;
    private Client client;
    private String etag;

    public ConfigurationResponse(HttpURLConnection connection) throws IOException {
        this.stream = connection.getInputStream();
        this.client = new Client(connection);
        this.etag = connection.getHeaderField("ETag");
    }

    public InputStream getStream() {
        return stream;
    }

    public Client getClient() {
        return client;
    }

    public String getEtag() {
        return etag;
    }

    /**
     * The connection behind the stream. close() ends it and with it the stream.
     */
    public static class Client {

        private HttpURLConnection connection;

        Client(HttpURLConnection connection) {
            this.connection = connection;
        }

        public void close() {
            connection.disconnect();
        }
    }
}
