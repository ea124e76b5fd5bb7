package app.ui.widgets;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base for tasks that prepare on the UI thread, perform their work on a worker thread, then report
 * back on the UI thread. Subclasses must override perform, onPerformed and onBeforePerform, because
 * the base versions throw a NullPointerException.
 */
public class TaskBase {
    /**
     * Static and single-threaded, so the tasks of all instances run one at a time in submission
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
                perform();
                notifyOnUi();
            }
        });
    }

    private void notifyOnUi() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPerformed();
            }
        });
    }

    /**
     * onBeforePerform always runs on the UI thread before the background work is queued.
     */
    private void begin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBeforePerform();
                runInBackground();
            }
        });
    }

    protected void perform() {
        throw null;
    }

    public final void start() {
        begin();
    }

    protected void onPerformed() {
        throw null;
    }

    protected void onBeforePerform() {
        throw null;
    }
}
