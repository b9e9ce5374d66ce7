package us.elrotro.conferenceapp2.configuration;

/**
 * Splash of IS_MOTHER builds. It holds the configuration download that runs while it is shown.
 */
public class SplashScreen {

    private static SplashScreen instance;

    private DownloadConfigurationAsyncTask task;

    public static SplashScreen getInstance() {
        if (instance == null) {
            instance = new SplashScreen();
        }
        return instance;
    }

    public void setTask(DownloadConfigurationAsyncTask task) {
        this.task = task;
    }
}
