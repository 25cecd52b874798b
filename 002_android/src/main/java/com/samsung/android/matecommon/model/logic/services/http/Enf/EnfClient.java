package com.samsung.android.matecommon.model.logic.services.http.Enf;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Base class for Enf requests; the base url is resolved once from the EnfUrl given to the
 * constructor.
 */
public abstract class EnfClient {

    private static final String TAG = "EnfClient";

    /**
     * Tasks started by subclasses are tracked here so disconnect can cancel them.
     */
    protected final List<AsyncTask> tasks;
    protected final Context mContext;
    protected String mUrl;
    /**
     * Holds "n" until setFlagState is called, then "y".
     */
    protected String flagState = "n";



    public EnfClient(Context context, EnfUrl baseUrl) {

        this.mContext = context;
        this.mUrl = EnfUrl.getBaseUrl(baseUrl);
        tasks = new LinkedList<>();
    }


    /**
     * Sets up the EnfListener callbacks in order to run any desired action after network calls completes
     *  and executes the requested HTTP method
     *
     * @param callback the EnfListener that abstracts the on{error, cancel, work} notification
     * @param httpMethod the GET, POST, etc HTTP method
     */
    public abstract void execute(EnfListener callback, int httpMethod);


    public final void disconnect() {

        Logger2.info(TAG, "disconnect() " + tasks.size());

        if (!tasks.isEmpty()) {

            // Null entries are skipped; every task is dropped from the list even if it had already
            // finished.
            tasks.stream()
                 .filter(o -> Objects.nonNull(o))
                 .forEach(o -> cancelTask(o));

            this.tasks.clear();
        }

    }

    /**
     * Stops the task from running if not already completed
     *
     * @param task the task to cancel
     */
    private static void cancelTask(AsyncTask task) {
        Logger2.verbose(TAG, "disconnect() task status : " + task.getStatus());

        if (task.getStatus() != AsyncTask.Status.FINISHED) {
            Logger2.verbose(TAG, "cancel()");
            // cancel(true) may interrupt a task that is already running, and onCancelled then runs
            // instead of onPostExecute.
            task.cancel(true);
        }
    }

    /**
     * Sets flagState to "y"; the argument is not used.
     */
    public final void setFlagState(boolean state) {
        flagState = "y";
    }
}
