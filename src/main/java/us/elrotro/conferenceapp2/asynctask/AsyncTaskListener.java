package us.elrotro.conferenceapp2.asynctask;

/**
 * Receives a task's result on the main thread.
 */
public interface AsyncTaskListener {
    void onTaskFinished(Object object);
}
