/*
 * Builds the main screen in code as one vertical column: the header, the week header, a scrolling
 * row holding the lesson column beside the week pager, the lesson details and the toolbar. Grid
 * sizes come from the screen height and from weekHeader's label and cell widths, which keeps the
 * grid lined up under the header. Child views report taps through the public methods. The activity
 * keeps the one selected tile, and tile edits go to it and then to the details view. markChanged,
 * refreshTimetable, refresh and the clear-all dialog all end in rebuildTimetable.
 */
package com.dravevo.timetable.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dravevo.timetable.R;

import app.dialog.AppDialogs;
import app.dialog.LessonEditDialog;
import app.timetable.BackupHelper;
import app.timetable.Lesson;
import app.timetable.PeriodCursor;
import app.timetable.PeriodStore;
import app.ui.widgets.HeaderView;
import app.ui.widgets.LessonDetailView;
import app.ui.widgets.LessonTile;
import app.ui.widgets.TimetableGridView;
import app.ui.widgets.ToolbarView;
import app.ui.widgets.WeekHeader;
import app.ui.widgets.WeekPager;

/**
 * The main screen: header, week header, the lesson column beside the week pager, the lesson
 * details and the toolbar, all built in code. The views call back into it.
 */
public class MainActivity extends Activity {
    private HeaderView headerView;
    private WeekHeader weekHeader;
    private TimetableGridView timetableGridView;
    private WeekPager weekPager;
    private LinearLayout gridRow;
    private LessonDetailView lessonDetailView;
    private LessonTile selectedTile;
    private int cellHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sized from the screen height like the other views: 5% for the week header row and 8%
        // for a lesson row.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // For example, a 2000 px tall screen gives a 100 px week header row and 160 px lesson
        // rows. The casts truncate, so a 1999 px screen gives 99 and 159.
        int rowHeight = (int) (screenHeight * 0.05);
        cellHeight = (int) (screenHeight * 0.08);
        // This is one density-independent pixel rounded to whole pixels, for example 3 at density
        // 2.75; it widens the lesson column beyond the label width.
        int lineThickness = Math.round(getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        headerView = new HeaderView(this);
        root.addView(headerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerView.headerHeight));

        weekHeader = new WeekHeader(this, rowHeight);
        root.addView(weekHeader, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        ScrollView scrollView = new ScrollView(this);
        gridRow = new LinearLayout(this);
        gridRow.setOrientation(LinearLayout.HORIZONTAL);
        // The column and the pager read weekHeader's widths, so weekHeader has to be created
        // first.
        timetableGridView = new TimetableGridView(this, cellHeight, weekHeader.labelWidth);
        gridRow.addView(timetableGridView, new LinearLayout.LayoutParams(
                weekHeader.labelWidth + lineThickness, LinearLayout.LayoutParams.WRAP_CONTENT));
        weekPager = new WeekPager(this, cellHeight, weekHeader.cellWidth);
        gridRow.addView(weekPager, pagerParams());
        scrollView.addView(gridRow);
        // A height of zero with weight 1 lets the scroll view take whatever height the header
        // rows, the details and the toolbar leave over.
        root.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        lessonDetailView = new LessonDetailView(this);
        // Binding an empty Lesson shows blank details until a tile is tapped.
        lessonDetailView.bindDetails(new Lesson());
        root.addView(lessonDetailView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ToolbarView toolbarView = new ToolbarView(this);
        root.addView(toolbarView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, toolbarView.buttonHeight));

        setContentView(root);
    }

    private LinearLayout.LayoutParams pagerParams() {
        // A width of zero with weight 1 gives the pager the part of the row left after the lesson
        // column. A new params object is made for each add.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    }

    /**
     * Rebuilds the week header, lesson column and pager from PeriodStore and drops the selection.
     * A new pager is made, since each setCellWidth on the old one adds another page listener.
     */
    private void rebuildTimetable() {
        weekHeader.buildHeader();
        timetableGridView.buildGrid();
        // The new pager is appended after the lesson column, the row's only other child, so it
        // keeps its place on the right.
        gridRow.removeView(weekPager);
        weekPager = new WeekPager(this, cellHeight, weekHeader.cellWidth);
        gridRow.addView(weekPager, pagerParams());
        // The selection is dropped and the details are blanked, so later edits need a fresh tap on
        // a tile.
        selectedTile = null;
        lessonDetailView.bindDetails(new Lesson());
    }

    public void onLessonTileClicked(LessonTile tile) {
        // The old tile's colours are reset first, so at most one tile is highlighted.
        if (selectedTile != null) {
            selectedTile.resetColors();
        }
        selectedTile = tile;
        tile.highlight();
        lessonDetailView.bindDetails(tile.getLesson());
    }

    public void addLesson() {
        if (selectedTile != null) {
            new LessonEditDialog(this, selectedTile, R.string.dlg_add_lesson_title).show();
        }
    }

    public void editLesson() {
        if (selectedTile != null) {
            new LessonEditDialog(this, selectedTile, R.string.dlg_edit_lesson_title).show();
        }
    }

    /**
     * Call this only while a tile is selected, because selectedTile is used without a null check.
     * The tile is highlighted again after it takes the lesson, so it still shows as selected.
     */
    public void saveLesson(Lesson lesson) {
        selectedTile.setLesson(lesson);
        selectedTile.highlight();
        lessonDetailView.bindDetails(lesson);
    }

    public void deleteLesson() {
        if (selectedTile != null) {
            selectedTile.clearLesson();
            selectedTile.highlight();
            lessonDetailView.bindDetails(selectedTile.getLesson());
        }
    }

    public void removeLessons() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setCancelable(true);
        ad.setMessage(R.string.msg_are_you_sure);
        ad.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        ad.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog closes before the clearing loop runs on the main thread.
                dialogInterface.cancel();
                // Writes an empty Lesson, with one apply each, to every key in groups 701 and 702,
                // every PeriodCursor day, positions 0 to 20 and subgroups 1 and 2. Bell times and
                // settings are left as they are.
                for (int group = 701; group <= 702; group++) {
                    for (PeriodCursor day : PeriodCursor.values()) {
                        for (int position = 0; position <= 20; position++) {
                            for (int subgroup = 1; subgroup <= 2; subgroup++) {
                                PeriodStore.setLesson(MainActivity.this, group, day, position,
                                        subgroup, new Lesson());
                            }
                        }
                    }
                }
                rebuildTimetable();
            }
        });
        ad.show();
    }

    /** Settings were changed. */
    public void markChanged() {
        rebuildTimetable();
    }

    /** The bell schedule was changed. */
    public void refreshTimetable() {
        rebuildTimetable();
    }

    /** A backup was imported. */
    public void refresh() {
        rebuildTimetable();
    }

    public void onWeekLabelClicked() {
        // Only the pager turns here; the week header is flipped in onPageChanged.
        weekPager.togglePage();
    }

    public void onPageChanged() {
        weekHeader.toggleWeek();
    }

    public void onClockTick() {
        headerView.refreshDateTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on with its request and result codes, and BackupHelper decides
        // which ones apply to it.
        BackupHelper.handlePickResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only once the rated flag is set. Until then it shows the rate
        // dialog instead, and the activity stays open.
        if (!PeriodStore.isRated(this)) {
            AppDialogs.showRateDialog(this);
        } else {
            finish();
        }
    }
}
