package app.ui.widgets;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.dravevo.timetable.ui.MainActivity;

import java.util.Calendar;

/**
 * Text clock that refreshes on each second boundary and follows the system 12/24-hour setting.
 */
@SuppressLint("AppCompatCustomView")
public class ClockView extends TextView
{
    String timeFormat;
    Calendar calendar;
    private Runnable ticker;
    private Handler handler;
    private MainActivity activity;
    private SettingsObserver settingsObserver;

    //-------------------------------------------------------------------------

    public ClockView(MainActivity activity)
    {
        super(activity);

        this.activity = activity;

        initialize();
    }

    //-------------------------------------------------------------------------

    private void initialize()
    {
        if (calendar == null)
        {
            calendar = Calendar.getInstance();
        }

        settingsObserver = new SettingsObserver();

        updateFormat();
    }

    private void updateFormat()
    {
        // In DateFormat patterns, k gives hours 1 to 24 and h gives hours 1 to 12.
        timeFormat = get24HourMode() ? "k:mm" : "h:mm";
    }

    private boolean get24HourMode()
    {
        return DateFormat.is24HourFormat(getContext());
    }

    //-------------------------------------------------------------------------

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Any change under system settings, including the 24-hour switch, triggers a format
        // update while the view is attached. The format is read again, since it may have changed
        // while the view was detached.
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        updateFormat();

        handler = new Handler();

        ticker = new Runnable()
        {
            public void run()
            {
                calendar.setTimeInMillis(System.currentTimeMillis());
                setText(DateFormat.format(timeFormat, calendar));
                invalidate();

                activity.onClockTick();

                // Schedule the next update at the start of the next second.
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second of uptime; e.g. now = 12345 schedules at
                // 13000. postAtTime uses the uptime clock, so SystemClock.uptimeMillis is the
                // matching base.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(ticker, next);
            }
        };

        // The first tick runs at once so the time appears without waiting up to a second.
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // A tick still pending would otherwise run after a quick reattach and start a second loop.
        handler.removeCallbacks(ticker);
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }

    //-------------------------------------------------------------------------

    private class SettingsObserver extends ContentObserver
    {
        public SettingsObserver()
        {
            // This Handler binds to the constructing thread's looper, so onChange runs there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange)
        {
            updateFormat();
        }
    }
}
