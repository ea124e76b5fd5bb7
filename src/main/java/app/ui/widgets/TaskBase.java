package app.ui.widgets;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base for tasks that reset on the UI thread, load on a worker thread, then report back on the UI
 * thread. Subclasses must override loadData, onLoaded and onReset, because the base versions throw
 * a NullPointerException.
 */
public class TaskBase {
    /**
     * Static and single-threaded, so loads from all instances run one at a time in submission
     * order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private Activity activity;

    public TaskBase(Activity activity) {
        this.activity = activity;
    }

    private void runInBackground() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadData();
                notifyOnUi();
            }
        });
    }

    private void notifyOnUi() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoaded();
            }
        });
    }

    /**
     * onReset always runs on the UI thread before the background load is queued.
     */
    private void reload() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onReset();
                runInBackground();
            }
        });
    }

    protected void loadData() {
        throw null;
    }

    public final void load() {
        reload();
    }

    protected void onLoaded() {
        throw null;
    }

    protected void onReset() {
        throw null;
    }
}
