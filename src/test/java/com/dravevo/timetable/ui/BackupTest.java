/*
 * Drives backup export and import through MainActivity under Robolectric. It checks the text file
 * written, the share intent and what import puts back into PeriodStore. export and importFrom wait
 * until the progress dialog hides, so the file work has finished before any assertion runs. The
 * last two tests show that a bad file raises an error toast, and that lines read before a failure
 * stay applied.
 */
package com.dravevo.timetable.ui;

import static com.dravevo.timetable.ui.ScreenDriver.idle;
import static com.dravevo.timetable.ui.ScreenDriver.latestDialog;
import static com.dravevo.timetable.ui.ScreenDriver.start;
import static com.dravevo.timetable.ui.ScreenDriver.tap;
import static com.dravevo.timetable.ui.ScreenDriver.tileText;
import static com.dravevo.timetable.ui.ScreenDriver.tiles;
import static com.dravevo.timetable.ui.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dravevo.timetable.R;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.timetable.Lesson;
import app.timetable.PeriodCursor;
import app.timetable.PeriodStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Robolectric gives each test its own files folder; FileProvider keeps the first it saw. */
    @Before
    public void forgetEarlierFilesFolders() throws Exception {
        // Reflection is the only way to reach this private static map, so this depends on the
        // field keeping the name sCache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Lesson lesson(String subject) {
        Lesson lesson = new Lesson();
        lesson.subject = subject;
        return lesson;
    }

    /** Exports through the backup dialog and returns the shared content URI. */
    private static Uri export(MainActivity activity) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), 204);
        latestDialog().findViewById(30004).performClick();
        // The newest dialog after the click is the progress dialog. It is captured before waiting
        // so that waitFor polls that dialog.
        Dialog progress = latestDialog();
        waitFor(() -> !progress.isShowing());
        // Export ends by starting a chooser that wraps an ACTION_SEND, and the file's URI travels
        // as its EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** Imports through the backup dialog, the file picker returning the given file. */
    private static void importFrom(MainActivity activity, Uri file) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), 204);
        ((View) latestDialog().findViewById(30003).getParent()).performClick();
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(39462, picker.requestCode);
        // Returns RESULT_OK with the given file as data, as a picker would. This reaches
        // MainActivity.onActivityResult and from there BackupHelper.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        Dialog progress = latestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private Uri write(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    @Test
    public void exportWritesEveryLessonAndSharesTheFile() throws Exception {
        PeriodStore.setLesson(context, 701, PeriodCursor.MONDAY, 1, 1, lesson("Maths"));
        PeriodStore.setStartTime(context, 1, 1, "08:00");
        MainActivity activity = start();
        Uri shared = export(activity);

        assertEquals("content", shared.getScheme());
        assertEquals("com.dravevo.timetable", shared.getAuthority());
        List<String> lines = Files.readAllLines(new File(activity.getFilesDir(), "timetable.txt").toPath());
        assertEquals(561, lines.size());
        // The settings line joins its values with "~". The first four are the untouched defaults
        // for first day, last day, first lesson and last lesson: 1, 5, 1 and 6.
        assertEquals("1~5~1~6~0~0", lines.get(0));
        // Line 15 is group 701, position 1, Monday, subgroup 1.
        assertEquals("Maths~~~~~" + new Lesson().color + "~08:00~", lines.get(15));
    }

    @Test
    public void importRestoresWhatWasExported() throws Exception {
        // Each setting and both groups are moved off their defaults, and one note holds a line
        // break, so the round trip has to carry all of them.
        PeriodStore.setFirstDay(context, PeriodCursor.TUESDAY);
        PeriodStore.setLastLesson(context, 8);
        PeriodStore.setWeekAbEnabled(context, true);
        PeriodStore.setLesson(context, 702, PeriodCursor.TUESDAY, 1, 2, lesson("Art"));
        Lesson maths = lesson("Maths");
        maths.notes = "Bring\na ruler";
        PeriodStore.setLesson(context, 701, PeriodCursor.TUESDAY, 1, 1, maths);
        PeriodStore.setEndTime(context, 19, 2, "15:45");
        MainActivity activity = start();
        Uri backup = export(activity);

        // Everything is reset and the activity restarted, so the screen shows the defaults before
        // the import.
        PeriodStore.setFirstDay(context, PeriodCursor.MONDAY);
        PeriodStore.setLastLesson(context, 6);
        PeriodStore.setWeekAbEnabled(context, false);
        PeriodStore.setLesson(context, 702, PeriodCursor.TUESDAY, 1, 2, new Lesson());
        PeriodStore.setLesson(context, 701, PeriodCursor.TUESDAY, 1, 1, new Lesson());
        PeriodStore.setEndTime(context, 19, 2, "");
        activity = start();
        assertEquals("", tileText(tiles(activity).get(0)));

        importFrom(activity, backup);
        assertEquals(PeriodCursor.TUESDAY, PeriodStore.getFirstDay(context));
        assertEquals(8, PeriodStore.getLastLesson(context));
        assertTrue(PeriodStore.isWeekAbEnabled(context));
        assertEquals("Art", PeriodStore.getLesson(context, 702, PeriodCursor.TUESDAY, 1, 2).subject);
        assertEquals("15:45", PeriodStore.getEndTime(context, 19, 2));
        assertEquals("Bring\na ruler", PeriodStore.getLesson(context, 701, PeriodCursor.TUESDAY, 1, 1).notes);
        // 4 times 8 tiles matches Tuesday to Friday with lessons 1 to 8, and the first tile shows
        // the restored Tuesday lesson.
        assertEquals("Maths", tileText(tiles(activity).get(0)));
        assertEquals(4 * 8, tiles(activity).size());
    }

    @Test
    public void importOfAFileWithoutSeparatorsChangesNothing() throws Exception {
        MainActivity activity = start();
        // A file with no "~" gives the error toast, and the first day keeps its Monday default.
        importFrom(activity, write("notes.txt", "just some notes\n"));
        assertEquals(activity.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        assertEquals(PeriodCursor.MONDAY, PeriodStore.getFirstDay(context));
    }

    @Test
    public void shortBackupFailsAfterApplyingTheLinesItRead() throws Exception {
        MainActivity activity = start();
        // The settings line sets first day 2 (Tuesday), last day 4 and lessons 1 to 3. The two
        // lesson lines go to group 701, Monday, position 0, subgroups 1 and 2, and the rest of the
        // file is missing, which raises the error. Nothing applied before the failure is undone.
        importFrom(activity, write("short.txt", "2~4~1~3~0~0\nMaths~~~~~-1~~\nArt~~~~~-1~~\n"));

        assertEquals(activity.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        assertEquals(PeriodCursor.TUESDAY, PeriodStore.getFirstDay(context));
        assertEquals(3, PeriodStore.getLastLesson(context));
        assertEquals("Maths", PeriodStore.getLesson(context, 701, PeriodCursor.MONDAY, 0, 1).subject);
        assertEquals("Art", PeriodStore.getLesson(context, 701, PeriodCursor.MONDAY, 0, 2).subject);
        assertEquals(30, tiles(activity).size());
    }
}
