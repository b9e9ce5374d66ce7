package us.elrotro.conferenceapp2.configuration;

/**
 * Posted by JSONParser while it reads the configuration stream; progress is in percent.
 */
public class UpdateDownloadingProgressEvent {

    private final int progress;

    public UpdateDownloadingProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
