package us.elrotro.conferenceapp2.asynctask;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * AsyncTask started through executeTask. A registrable task is registered under its tag while it
 * runs, and a newer registrable task of the same tag cancels it. A task that can wait is queued
 * behind the other tasks; one that cannot runs at once on the thread pool.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    // Touched only on the main thread: executeTask, onPostExecute and onCancelled.
    private static final Map<String, AsyncTaskBase<?, ?, ?>> registeredTasks = new HashMap<>();

    private final String tag;
    private final boolean isRegistrable;
    private final boolean canWait;

    public AsyncTaskBase(String tag) {
        this(tag, false);
    }

    public AsyncTaskBase(String tag, boolean isRegistrable) {
        this(tag, isRegistrable, true);
    }

    public AsyncTaskBase(String tag, boolean isRegistrable, boolean canWait) {
        this.tag = tag;
        this.isRegistrable = isRegistrable;
        this.canWait = canWait;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeTask(Params... params) {
        if (isRegistrable) {
            AsyncTaskBase<?, ?, ?> previous = registeredTasks.put(tag, this);
            if (previous != null) {
                previous.cancel(true);
            }
        }
        return executeOnExecutor(canWait ? SERIAL_EXECUTOR : THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPostExecute(Result result) {
        unregister();
    }

    @Override
    protected void onCancelled() {
        unregister();
    }

    private void unregister() {
        if (isRegistrable && registeredTasks.get(tag) == this) {
            registeredTasks.remove(tag);
        }
    }
}
