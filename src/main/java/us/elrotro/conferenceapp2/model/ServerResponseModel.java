package us.elrotro.conferenceapp2.model;

/**
 * A server answer: HTTP status, ETag header (null when absent) and body ("" when there is none, as
 * for 304).
 */
public class ServerResponseModel {

    private int statusCode;
    private String etag;
    private String body;

    public ServerResponseModel(int statusCode, String etag, String body) {
        this.statusCode = statusCode;
        this.etag = etag;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getEtag() {
        return etag;
    }

    public String getBody() {
        return body;
    }
}
