/*
 * Drives the main timetable screen through Robolectric as a user would, by tapping view ids and
 * shown texts, and checks both what the views show and what PeriodStore returns afterwards. Tests
 * that need data seed PeriodStore through the application context before start(). A second start()
 * in the same test reads back what the first activity saved. Dialogs are taken as the latest one
 * shown, so each dialog is read right after the tap that opened it.
 */
package com.dravevo.timetable.ui;

import static com.dravevo.timetable.ui.ScreenDriver.collect;
import static com.dravevo.timetable.ui.ScreenDriver.find;
import static com.dravevo.timetable.ui.ScreenDriver.idle;
import static com.dravevo.timetable.ui.ScreenDriver.latestDialog;
import static com.dravevo.timetable.ui.ScreenDriver.shownTexts;
import static com.dravevo.timetable.ui.ScreenDriver.start;
import static com.dravevo.timetable.ui.ScreenDriver.tap;
import static com.dravevo.timetable.ui.ScreenDriver.tapText;
import static com.dravevo.timetable.ui.ScreenDriver.textViews;
import static com.dravevo.timetable.ui.ScreenDriver.tileText;
import static com.dravevo.timetable.ui.ScreenDriver.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dravevo.timetable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.timetable.Lesson;
import app.timetable.PeriodCursor;
import app.timetable.PeriodStore;
import app.ui.widgets.LessonTile;
import app.ui.widgets.TimetableGridView;
import app.ui.widgets.WeekHeader;
import app.ui.widgets.WeekPager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Seeds PeriodStore with a lesson that has only a subject and a room set; the other Lesson
     * fields keep their defaults.
     */
    private static Lesson lesson(String subject, String room) {
        Lesson lesson = new Lesson();
        lesson.subject = subject;
        lesson.room = room;
        return lesson;
    }

    /**
     * The form is the dialog view with id 2. If there is none, collect gets null, fails the
     * isInstance check before touching it, and inputs returns an empty list.
     */
    private static ViewGroup form(Dialog dialog) {
        return dialog.findViewById(2);
    }

    /** The edit dialog's subject, type, room, teacher and notes fields. */
    private static List<EditText> inputs(Dialog dialog) {
        // collect keeps only VISIBLE views, in depth-first order, so an index is a field's place
        // among the visible fields. Hiding one field would shift every later index used by the
        // tests.
        List<EditText> found = new ArrayList<>();
        collect(form(dialog), EditText.class, found);
        return found;
    }

    /**
     * Idles after the click so the click's posted work has run before the caller asserts.
     * getButton returns null for a button the dialog lacks.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * True when "23:59" is narrower than width and the line height, descent minus the negative
     * ascent, is under height; both comparisons are strict. Example: an ascent of -20 and a
     * descent of 5 give 25, which fits a height of 26 but not 25.
     */
    private static boolean fits(TextView view, float size, float width, float height) {
        Paint paint = new Paint();
        paint.setTypeface(view.getTypeface());
        paint.setTextSize(size);
        return paint.measureText("23:59") < width && paint.descent() - paint.ascent() < height;
    }

    @Test
    public void startShowsHeaderDaysLessonNumbersAndToolbar() {
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        assertTrue(root.findViewById(901).isShown());

        WeekHeader header = find(activity, WeekHeader.class);
        // Labels have ids 10000 plus the column. Finding no label 10005 shows that the default
        // range has exactly these five days.
        PeriodCursor[] days = {PeriodCursor.MONDAY, PeriodCursor.TUESDAY, PeriodCursor.WEDNESDAY,
                PeriodCursor.THURSDAY, PeriodCursor.FRIDAY};
        for (int col = 0; col < days.length; col++) {
            TextView label = header.findViewById(10000 + col);
            assertEquals(activity.getString(days[col].getNameRes()), label.getText().toString());
            // The expected colour uses the same isToday check, so the assertion holds on any run
            // date. On a Saturday or Sunday, no column is yellow.
            assertEquals(days[col].isToday() ? Color.YELLOW : Color.WHITE, label.getCurrentTextColor());
        }
        assertEquals(null, header.findViewById(10000 + days.length));

        // By default there are six lesson rows, and no other visible text in the grid is non-empty
        // yet. Five days times six lessons gives the 30 tiles.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"),
                shownTexts(find(activity, TimetableGridView.class)));
        assertEquals(30, tiles(activity).size());

        // The bell times take the largest size at which "23:59" stays within 95% of the cell's
        // width and 36% of its height.
        View cell = find(activity, TimetableGridView.class).findViewById(11000);
        TextView time = cell.findViewById(2);
        // Relies on the cell's layout params holding exact pixel sizes. MATCH_PARENT or
        // WRAP_CONTENT would make these negative, and fits would always fail.
        float width = cell.getLayoutParams().width * 0.95f;
        float height = cell.getLayoutParams().height * 0.36f;
        assertTrue(fits(time, time.getTextSize(), width, height));
        // Failing at 0.2 px more shows the size is the largest that fits to within 0.2 px, not
        // merely one that fits.
        assertFalse(fits(time, time.getTextSize() + 0.2f, width, height));

        for (int id = 202; id <= 210; id += 2) assertTrue(root.findViewById(id).isShown());
    }

    @Test
    public void addedLessonIsShownAndStored() {
        MainActivity activity = start();
        // Tiles are listed column by column, six per column. Index 7 is column 7 / 6 = 1, Tuesday,
        // and row 7 % 6 = 1, lesson 2, matching the getLesson call below.
        tiles(activity).get(7).performClick();
        tap(activity.getWindow().getDecorView(), 210);

        Dialog dialog = latestDialog();
        assertTrue(textViews(dialog.getWindow().getDecorView()).stream()
                .anyMatch(v -> v.getText().toString().equals("Add lesson")));
        String[] values = {"Maths", "Lecture", "B12", "Smith", "Bring a ruler"};
        for (int i = 0; i < values.length; i++) {
            inputs(dialog).get(i).setText(values[i]);
        }
        tapText(dialog.getWindow().getDecorView(), activity.getString(R.string.btn_save));

        assertFalse(dialog.isShowing());
        assertEquals("Maths", tileText(tiles(activity).get(7)));
        // A fresh activity must load the lesson from storage, which shows the save reached beyond
        // the first activity's views.
        MainActivity again = start();
        assertEquals("Maths", tileText(tiles(again).get(7)));
        Lesson stored = PeriodStore.getLesson(context, 701, PeriodCursor.TUESDAY, 2, 1);
        assertEquals(Arrays.asList(values),
                Arrays.asList(stored.subject, stored.type, stored.room, stored.teacher, stored.notes));
    }

    @Test
    public void lessonWithoutSubjectIsRefused() {
        MainActivity activity = start();
        // Tile 0 is Monday's first lesson. Only the room, at index 2, is filled in, and the
        // subject is left empty.
        tiles(activity).get(0).performClick();
        tap(activity.getWindow().getDecorView(), 210);
        Dialog dialog = latestDialog();
        inputs(dialog).get(2).setText("B12");
        tapText(dialog.getWindow().getDecorView(), activity.getString(R.string.btn_save));

        assertEquals(activity.getString(R.string.msg_subj_required), ShadowToast.getTextOfLatestToast());
        // A refused save keeps the dialog open. The stored room staying empty shows nothing was
        // written.
        assertTrue(dialog.isShowing());
        assertEquals("", PeriodStore.getLesson(context, 701, PeriodCursor.MONDAY, 1, 1).room);
    }

    @Test
    public void pickedColourIsSavedAndCancelKeepsIt() {
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        tiles(activity).get(0).performClick();
        tap(root, 210);
        Dialog edit = latestDialog();
        inputs(edit).get(0).setText("Art");
        // View 7 in the form opens a colour picker as a second dialog, so latestDialog now returns
        // the picker, not the edit dialog.
        tap(form(edit), 7);
        Dialog picker = latestDialog();
        ((ViewGroup) picker.findViewById(10)).getChildAt(1).performClick();
        tapText(picker.getWindow().getDecorView(), activity.getString(R.string.btn_ok));
        tapText(edit.getWindow().getDecorView(), activity.getString(R.string.btn_save));
        int blue = Color.parseColor("#B9D4E5");
        assertEquals(blue, PeriodStore.getLesson(context, 701, PeriodCursor.MONDAY, 1, 1).color);

        // View 412 reopens the edit dialog for the lesson just saved, Monday's first, which the
        // final check reads.
        tap(root, 412);
        edit = latestDialog();
        tap(form(edit), 7);
        picker = latestDialog();
        ((ViewGroup) picker.findViewById(20)).getChildAt(0).performClick();
        // A different swatch is picked, but the picker is cancelled. Saving the edit dialog
        // afterwards must leave the earlier colour stored.
        tapText(picker.getWindow().getDecorView(), activity.getString(R.string.btn_cancel));
        tapText(edit.getWindow().getDecorView(), activity.getString(R.string.btn_save));
        assertEquals(blue, PeriodStore.getLesson(context, 701, PeriodCursor.MONDAY, 1, 1).color);
    }

    @Test
    public void detailsShowEditAndDeleteTheTappedLesson() {
        PeriodStore.setLesson(context, 701, PeriodCursor.MONDAY, 1, 1, lesson("History", "A1"));
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        LessonTile tile = tiles(activity).get(0);
        tile.performClick();

        assertEquals("History", ((TextView) root.findViewById(402)).getText().toString());
        assertEquals("A1", ((TextView) root.findViewById(406)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(406).getVisibility());
        // With only subject and room set, views 403 and 404 stay hidden while the room view is
        // shown.
        assertEquals(View.GONE, root.findViewById(403).getVisibility());
        assertEquals(View.GONE, root.findViewById(404).getVisibility());

        tap(root, 412);
        Dialog edit = latestDialog();
        EditText subject = inputs(edit).get(0);
        assertEquals("History", subject.getText().toString());
        subject.setText("Geography");
        tapText(edit.getWindow().getDecorView(), activity.getString(R.string.btn_save));
        // The same tile object and the details view both update in place, without restarting the
        // activity.
        assertEquals("Geography", tileText(tile));
        assertEquals("Geography", ((TextView) root.findViewById(402)).getText().toString());

        // No confirmation is answered before these checks, yet the tile, the details and the store
        // are all emptied by this one tap.
        tap(root, 411);
        assertEquals("", tileText(tile));
        assertEquals(View.GONE, root.findViewById(402).getVisibility());
        assertEquals("", PeriodStore.getLesson(context, 701, PeriodCursor.MONDAY, 1, 1).subject);
    }

    @Test
    public void removeAllEmptiesEveryCellOnlyOnYes() {
        PeriodStore.setLesson(context, 701, PeriodCursor.MONDAY, 1, 1, lesson("Maths", ""));
        // Sunday and lesson 20 lie outside the default Monday-to-Friday, six-lesson grid. This
        // checks that removal also reaches stored cells the screen never shows.
        PeriodStore.setLesson(context, 702, PeriodCursor.SUNDAY, 20, 2, lesson("Art", ""));
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();

        tap(root, 208);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Maths", tileText(tiles(activity).get(0)));

        tap(root, 208);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", tileText(tiles(activity).get(0)));
        assertEquals("", PeriodStore.getLesson(context, 701, PeriodCursor.MONDAY, 1, 1).subject);
        assertEquals("", PeriodStore.getLesson(context, 702, PeriodCursor.SUNDAY, 20, 2).subject);
    }

    @Test
    public void weekLabelSwitchesBetweenWeekAAndB() {
        // Week A/B must be on before start, so the activity starts with the label reading week A
        // on pager page 0.
        PeriodStore.setWeekAbEnabled(context, true);
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        WeekPager pager = find(activity, WeekPager.class);
        TextView label = root.findViewById(801);
        assertEquals(activity.getString(R.string.lbl_week_a), label.getText().toString());

        tap(root, 801);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.lbl_week_b), label.getText().toString());

        tap(root, 801);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.lbl_week_a), label.getText().toString());
        // The pager is moved directly, not through the label, and the label must follow. The next
        // tap then goes from page 1 back to page 0.
        pager.setCurrentItem(1);
        idle();
        assertEquals(activity.getString(R.string.lbl_week_b), label.getText().toString());
        tap(root, 801);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.lbl_week_a), label.getText().toString());
    }

    @Test
    public void backAsksForARatingUntilRated() {
        MainActivity activity = start();
        activity.onBackPressed();
        // Neutral finishes without marking the app rated, so the next start asks again.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertFalse(PeriodStore.isRated(context));

        activity = start();
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(PeriodStore.isRated(context));
        assertEquals("market://details?id=com.dravevo.timetable",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity = start();
        // Taken before pressing back. The same dialog still being the latest afterwards shows no
        // new question was asked once rated.
        AlertDialog rateDialog = ShadowAlertDialog.getLatestAlertDialog();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(rateDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void neverRatingAlsoStopsTheQuestion() {
        MainActivity activity = start();
        activity.onBackPressed();
        // Negative also stores the app as rated, ending the question as a rating does.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(PeriodStore.isRated(context));
    }
}
