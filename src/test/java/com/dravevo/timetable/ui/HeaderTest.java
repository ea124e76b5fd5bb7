/*
 * Checks the header's actions and clock on a started MainActivity: the two rows of the share
 * popup, the more-apps dialog, date lines refreshed by a clock tick, and the clock's ticker and
 * settings observer across detach, reattach and destroy. Intents the activity starts are read back
 * from Robolectric's shadow and are not launched.
 */
package com.dravevo.timetable.ui;

import static com.dravevo.timetable.ui.ScreenDriver.find;
import static com.dravevo.timetable.ui.ScreenDriver.idle;
import static com.dravevo.timetable.ui.ScreenDriver.latestDialog;
import static com.dravevo.timetable.ui.ScreenDriver.start;
import static com.dravevo.timetable.ui.ScreenDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

import app.ui.widgets.ClockView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeaderTest {

    /**
     * Opens the popup from view 904, clicks the given row of the list with id 2 and runs the
     * looper so the click's work finishes. The popup is returned so callers can check that it
     * closed.
     */
    private static Dialog choose(MainActivity activity, int row) {
        tap(activity.getWindow().getDecorView(), 904);
        Dialog popup = latestDialog();
        ListView menu = popup.findViewById(2);
        menu.performItemClick(null, row, row);
        idle();
        return popup;
    }

    @Test
    public void sharePopupRatesAndShares() {
        MainActivity activity = start();
        Dialog popup = choose(activity, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Row 0 opens the store page for this package and closes the popup.
        assertEquals("market://details?id=com.dravevo.timetable", rate.getDataString());
        assertFalse(popup.isShowing());

        // Row 1 shares, through a chooser, a text that ends with that same details link.
        popup = choose(activity, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dravevo.timetable"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void moreAppsOpensThePublisherPage() {
        MainActivity activity = start();
        tap(activity.getWindow().getDecorView(), 905);
        // Confirming the dialog opens a store search for the publisher.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void clockTickRefreshesTheDateLines() {
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        TextView weekday = root.findViewById(902);
        TextView date = root.findViewById(903);
        // With both lines set to "stale", only a real refresh can make them match the formatted
        // date.
        weekday.setText("stale");
        date.setText("stale");

        // One second of looper time lets one clock tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only the weekday and the date are compared, so taking now a moment after the tick does
        // not change the expected text.
        long now = Calendar.getInstance().getTimeInMillis();
        assertEquals(DateUtils.formatDateTime(activity, now, DateUtils.FORMAT_SHOW_WEEKDAY),
                weekday.getText().toString());
        assertEquals(DateUtils.formatDateTime(activity, now, DateUtils.FORMAT_SHOW_DATE),
                date.getText().toString());
    }

    @Test
    public void clockKeepsOneTickerAndObserverAcrossReattachAndNoneAfterDestroy() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ClockView clock = find(controller.get(), ClockView.class);
        ViewGroup parent = (ViewGroup) clock.getParent();
        // The clock is detached and reattached; this must not start a second ticker or register a
        // second observer.
        parent.removeView(clock);
        parent.addView(clock);
        int[] ticks = {0};
        clock.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                ticks[0]++;
            }
        });

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds give exactly two text changes, one per second.
        assertEquals(2, ticks[0]);
        // Exactly one observer stays registered on Settings.System.
        assertEquals(1, shadowOf(clock.getContext().getContentResolver())
                .getContentObservers(Settings.System.CONTENT_URI).size());

        // Destroying the activity must unregister the observer.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(clock.getContext().getContentResolver())
                .getContentObservers(Settings.System.CONTENT_URI).size());
    }
}
