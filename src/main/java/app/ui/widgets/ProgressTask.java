package app.ui.widgets;

import android.app.ProgressDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import app.timetable.BackupHelper;

/**
 * Shows a blocking progress dialog while the task runs, then reports the outcome. Subclasses set
 * succeeded to true when their work completes.
 */
public abstract class ProgressTask extends TaskBase
{
    private MainActivity activity;
    private ProgressDialog progressDialog;
    private boolean refreshOnSuccess;
    protected boolean succeeded = false;

    //-------------------------------------------------------------------------

    public ProgressTask(MainActivity activity, boolean refreshOnSuccess)
    {
        super(activity);

        this.activity = activity;
        this.refreshOnSuccess = refreshOnSuccess;
    }

    ///-------------------------------------------------------------------------

    @Override
    protected void onPerformed()
    {
        // The dialog is created in onBeforePerform, so onPerformed assumes onBeforePerform ran
        // first; otherwise progressDialog is null here.
        progressDialog.cancel();

        if (!succeeded)
        {
            Toast toast = Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // On success exactly one of refresh or shareBackup runs, chosen by refreshOnSuccess; on
        // failure only the error toast is shown.
        if ((succeeded) && (refreshOnSuccess))
        {
            activity.refresh();
        }

        if ((succeeded) && (!refreshOnSuccess))
        {
            BackupHelper.shareBackup(activity);
        }
    }

    ///-------------------------------------------------------------------------

    @Override
    protected void onBeforePerform()
    {
        String message = activity.getString(R.string.msg_loading);

        // The final true makes the dialog indeterminate, so no progress value needs to be
        // reported.
        progressDialog = ProgressDialog.show(activity, "", message, true);
        progressDialog.show();
    }
}
