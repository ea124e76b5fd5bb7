package com.dravevo.timetable.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.widgets.LessonTile;
import app.ui.widgets.WeekPager;

/** Drives the app's screens in tests as a user would: taps on views, texts on screen. */
final class ScreenDriver {
    private ScreenDriver() {
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs everything queued on the main looper, so work posted by click handlers finishes
        // before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View root, int id) {
        // Throws NullPointerException if no view under root has the id.
        root.findViewById(id).performClick();
        idle();
    }

    /** Taps the first shown view under root whose text is the given one. */
    static void tapText(View root, String text) {
        // Views are visited depth-first in layout order and the first match wins, so a later view
        // with the same text is never tapped.
        for (TextView view : textViews(root)) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                idle();
                return;
            }
        }
        fail("no view shows " + text);
    }

    static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        collect(view, TextView.class, found);
        return found;
    }

    /** The texts under view that are not empty, in layout order. */
    static List<String> shownTexts(View view) {
        List<String> found = new ArrayList<>();
        for (TextView text : textViews(view)) {
            if (text.getText().length() > 0) found.add(text.getText().toString());
        }
        return found;
    }

    /** The first shown view of the given type on the main screen. */
    static <T extends View> T find(MainActivity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        // Throws IndexOutOfBoundsException when no view of the type is found.
        return found.get(0);
    }

    /** The tiles of the pager's first page, column by column. */
    static List<LessonTile> tiles(MainActivity activity) {
        List<LessonTile> found = new ArrayList<>();
        // Child 0 of the pager is taken as its first page.
        collect(find(activity, WeekPager.class).getChildAt(0), LessonTile.class, found);
        return found;
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Only the view's own visibility is checked. A VISIBLE view under a GONE or INVISIBLE
        // parent is still collected, and the walk goes on into hidden groups.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    static String tileText(LessonTile tile) {
        return ((TextView) tile.findViewById(603)).getText().toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Lets a ProgressTask finish: its work runs on TaskBase's executor, its report on the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep, about 5 s, before failing.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                // Idles once more so that work posted along with the finishing report also runs.
                idle();
                return;
            }
            Thread.sleep(10);
        }
        fail("the task did not finish");
    }
}
