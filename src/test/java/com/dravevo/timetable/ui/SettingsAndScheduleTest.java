/*
 * Tests the settings and bell-time dialogs opened from the main screen. Each test changes values
 * through a dialog's controls, checks them in PeriodStore, then cancels the dialog and checks the
 * rebuilt main screen. Stored values are asserted while the dialog is still open, so each control
 * has already written its value after its own tap.
 */
package com.dravevo.timetable.ui;

import static com.dravevo.timetable.ui.ScreenDriver.find;
import static com.dravevo.timetable.ui.ScreenDriver.idle;
import static com.dravevo.timetable.ui.ScreenDriver.latestDialog;
import static com.dravevo.timetable.ui.ScreenDriver.shownTexts;
import static com.dravevo.timetable.ui.ScreenDriver.start;
import static com.dravevo.timetable.ui.ScreenDriver.tap;
import static com.dravevo.timetable.ui.ScreenDriver.tapText;
import static com.dravevo.timetable.ui.ScreenDriver.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dravevo.timetable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.timetable.PeriodCursor;
import app.timetable.PeriodStore;
import app.ui.widgets.TimetableGridView;
import app.ui.widgets.WeekHeader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndScheduleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreStoredAndRebuildTheTimetable() {
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        tap(root, 202);
        Dialog settings = latestDialog();
        // Starting from the defaults of Monday to Friday and lessons 1 to 6, one tap on each
        // control moves a bound by one step. 301 turns Monday into Tuesday and Friday into
        // Saturday, and 501 turns lesson 1 into 2 and 6 into 7, as asserted below.
        tap(settings.findViewById(4), 301);
        tap(settings.findViewById(7), 301);
        tap(settings.findViewById(10), 501);
        tap(settings.findViewById(13), 501);
        // These two taps switch on half periods and week A/B, as the assertions below confirm.
        tap(settings.getWindow().getDecorView(), 16);
        tap(settings.getWindow().getDecorView(), 19);

        assertEquals(PeriodCursor.TUESDAY, PeriodStore.getFirstDay(context));
        assertEquals(PeriodCursor.SATURDAY, PeriodStore.getLastDay(context));
        assertEquals(2, PeriodStore.getFirstLesson(context));
        assertEquals(7, PeriodStore.getLastLesson(context));
        assertTrue(PeriodStore.isHalfPeriodEnabled(context));
        assertTrue(PeriodStore.isWeekAbEnabled(context));

        // The main screen is checked only after cancelling and idling, by which time it has been
        // rebuilt.
        settings.cancel();
        idle();
        // With week A/B on, the header starts with "A", followed by Tuesday to Saturday.
        assertEquals(Arrays.asList("A", "Tue", "Wed", "Thu", "Fri", "Sat"),
                shownTexts(find(activity, WeekHeader.class)));
        List<String> numbers = new ArrayList<>();
        // Each lesson from 2 to 7 gets two rows marked with subscripts 1 and 2, giving 12 rows.
        // Five days times six lessons times two halves gives 60 tiles.
        for (int lesson = 2; lesson <= 7; lesson++) {
            numbers.add(lesson + "₁");
            numbers.add(lesson + "₂");
        }
        assertEquals(numbers, shownTexts(find(activity, TimetableGridView.class)));
        assertEquals(5 * 6 * 2, tiles(activity).size());
    }

    @Test
    public void lessonPickersStayWithinBoundsAndInOrder() {
        // At the limits 0 and 20, 502 under view 10 can't lower the first lesson, and 501 under
        // view 13 can't raise the last.
        PeriodStore.setFirstLesson(context, 0);
        PeriodStore.setLastLesson(context, 20);
        MainActivity activity = start();
        tap(activity.getWindow().getDecorView(), 202);
        Dialog settings = latestDialog();
        assertFalse(settings.findViewById(10).findViewById(502).isEnabled());
        assertFalse(settings.findViewById(13).findViewById(501).isEnabled());

        PeriodStore.setLastLesson(context, 3);
        // With first and last both at 3, the first lesson can only go down and the last only up,
        // so the first never passes the last.
        PeriodStore.setFirstLesson(context, 3);
        tap(activity.getWindow().getDecorView(), 202);
        settings = latestDialog();
        assertFalse(settings.findViewById(10).findViewById(501).isEnabled());
        assertTrue(settings.findViewById(10).findViewById(502).isEnabled());
        assertFalse(settings.findViewById(13).findViewById(502).isEnabled());
        assertTrue(settings.findViewById(13).findViewById(501).isEnabled());
    }

    /**
     * Idles after each click so the picker appears and its result is applied. The cast fails if
     * the latest dialog is not a TimePickerDialog.
     */
    private static void setTime(Dialog schedule, int cellId, int hour, int minute) {
        schedule.findViewById(cellId).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void bellTimesAreStoredShownAndCleared() {
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        tap(root, 206);
        Dialog schedule = latestDialog();
        // Lesson 1's time row is 301: its start cell 2301, its end cell 3301.
        setTime(schedule, 2301, 8, 5);
        setTime(schedule, 3301, 8, 50);
        // Hour 8 and minute 5 are shown zero-padded as "08:05", the same form PeriodStore returns.
        assertEquals("08:05", ((TextView) schedule.findViewById(2301)).getText().toString());
        assertEquals("08:05", PeriodStore.getStartTime(context, 1, 1));
        assertEquals("08:50", PeriodStore.getEndTime(context, 1, 1));

        schedule.cancel();
        idle();
        // Once the dialog is closed, the main screen shows both times.
        assertTrue(shownTexts(root).containsAll(Arrays.asList("08:05", "08:50")));

        tap(root, 206);
        schedule = latestDialog();
        tapText(schedule.getWindow().getDecorView(), activity.getString(R.string.btn_delete));
        // Delete asks for confirmation first, and the positive button clears the times.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A cleared cell shows a lone colon, while the store returns empty strings.
        assertEquals(":", ((TextView) schedule.findViewById(2301)).getText().toString());
        assertEquals("", PeriodStore.getStartTime(context, 1, 1));
        assertEquals("", PeriodStore.getEndTime(context, 1, 1));
        schedule.cancel();
        idle();
        // The cleared time also disappears from the main screen once the dialog is closed.
        assertFalse(shownTexts(root).contains("08:05"));
    }
}
