package app.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.timetable.Lesson;
import app.timetable.PeriodCursor;
import app.timetable.PeriodStore;

/**
 * A single lesson cell in the timetable grid.
 *
 * <p>Displays up to three lines of text:
 * <ol>
 *   <li>{@code room}    – small, shown at the bottom (aligned to bottom)</li>
 *   <li>{@code type} – small + bold, shown above room</li>
 *   <li>{@code subject}   – large + bold, fills the remaining space above</li>
 * </ol>
 *
 * <p>The background colour corresponds to the lesson's {@link Lesson#color}.
 *
 * <p>To clear a lesson, call {@link #clearLesson()}; the tile is then shown
 * with an empty {@link Lesson}.
 */
public class LessonTile extends RelativeLayout {

    private Context      context;
    private TextView     mainTextView;   // large + bold, top-aligned
    private TextView     topTextView;    // small, bottom-aligned
    private TextView     middleTextView; // small + bold, middle
    private Lesson       lesson;

    private int       columnIndex; // id of the page holding this tile (701 or 702)
    private PeriodCursor dayType;
    private int       startSlot;
    private int       slotSpan;    // 1 = first tile of the period, 2 = second tile

    private int tileWidth;
    private int tileHeight;

    /**
     * Constructs a lesson tile and immediately populates its layout.
     *
     * @param context       the activity context
     * @param allowedWidth  tile width in pixels
     * @param allowedHeight tile height in pixels
     * @param columnIndex   id of the page holding this tile
     * @param dayType       day cursor this tile represents
     * @param startSlot     slot (period) index this tile occupies
     * @param slotSpan      1 for the first tile of the period, 2 for the second
     * @param lesson        the {@link Lesson} data to display
     */
    public LessonTile(Context context, int allowedWidth, int allowedHeight,
                      int columnIndex, PeriodCursor dayType,
                      int startSlot, int slotSpan, Lesson lesson) {
        super(context);
        this.context     = context;
        this.columnIndex = columnIndex;
        this.dayType     = dayType;
        this.startSlot   = startSlot;
        this.slotSpan    = slotSpan;
        this.lesson      = lesson;
        this.tileWidth   = allowedWidth;
        this.tileHeight  = allowedHeight;
        buildViews();
    }

    /**
     * Adds up to three TextViews (top, middle, main) depending on which text
     * fields are non-empty.
     * Called on construction and after {@link #setLesson(Lesson)}.
     */
    private void buildViews() {
        // Old children are removed before rebuilding, so the ids 601–603 appear at most once in
        // this tile.
        this.removeAllViews();
        this.setBackgroundColor(lesson.color);

        // The literal comes first, so a null field counts as present instead of throwing. Only an
        // exact empty string hides a line.
        boolean hasTop    = !"".equals(lesson.room);
        boolean hasMiddle = !"".equals(lesson.type);

        // Padding is 5% of each dimension. For example, a 200 x 100 px tile gets 10 px horizontal
        // and 5 px vertical padding.
        int padH = (int) (tileWidth * 0.05);
        int padV = (int) (tileHeight * 0.05);

        // Text sizes are 20%, 22% and 25% of the tile height; a 100 px tile gives 20, 22 and 25
        // px.
        float topSize    = tileHeight * 0.20f;
        float middleSize = tileHeight * 0.22f;
        float mainSize   = tileHeight * 0.25f;

        // Track the ID of the last added view so each subsequent view anchors above it
        int lastViewId = -1;

        // ── Top text (bottom-aligned) ─────────────────────────────────────────
        if (hasTop) {
            topTextView = new TextView(context);
            topTextView.setId(601);
            topTextView.setMaxLines(1);
            topTextView.setSingleLine();
            topTextView.setTextColor(Color.rgb(50, 50, 50));
            topTextView.setTypeface(FontStyle.REGULAR.loadTypeface(context));
            topTextView.setGravity(Gravity.CENTER);
            topTextView.setText(lesson.room);
            topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, topSize);
            topTextView.setPadding(padH, 0, padH, padV);

            LayoutParams topParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            topParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(topTextView, topParams);
            lastViewId = topTextView.getId(); // all remaining views will anchor ABOVE this
        }

        // ── Middle text ───────────────────────────────────────────────────────
        if (hasMiddle) {
            middleTextView = new TextView(context);
            middleTextView.setId(602);
            middleTextView.setMaxLines(1);
            middleTextView.setTextColor(Color.rgb(50, 50, 50));
            middleTextView.setTypeface(FontStyle.BOLD.loadTypeface(context));
            middleTextView.setGravity(Gravity.CENTER);
            middleTextView.setText(lesson.type);
            middleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleSize);

            LayoutParams middleParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // When a top line exists, the middle line sits directly above it without bottom
            // padding. Otherwise the middle line takes the bottom edge and the bottom padding
            // itself.
            if (lastViewId != -1) {
                middleParams.addRule(RelativeLayout.ABOVE, lastViewId);
                middleTextView.setPadding(padH, 0, padH, 0);
            } else {
                middleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                middleTextView.setPadding(padH, 0, padH, padV);
            }
            this.addView(middleTextView, middleParams);
            lastViewId = middleTextView.getId();
        }

        // ── Main text (top-aligned) ───────────────────────────────────────────
        mainTextView = new TextView(context);
        mainTextView.setId(603);
        // The main text gets whatever lines are left out of three, one fewer for each extra line
        // shown, so it ranges from 1 to 3.
        int maxLines = 3;
        if (hasTop)    maxLines -= 1;
        if (hasMiddle) maxLines -= 1;

        mainTextView.setMaxLines(maxLines);
        mainTextView.setTextColor(Color.rgb(50, 50, 50));
        mainTextView.setTypeface(FontStyle.BOLD.loadTypeface(context));
        mainTextView.setGravity(Gravity.CENTER);
        mainTextView.setText(lesson.subject);
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainSize);

        LayoutParams mainParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Together, ALIGN_PARENT_TOP and ABOVE stretch the main text from the top edge down to the
        // nearest lower view.
        mainParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (lastViewId != -1) {
            mainParams.addRule(RelativeLayout.ABOVE, lastViewId);
            mainTextView.setPadding(padH, padV, padH, 0);
        } else {
            mainParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mainTextView.setPadding(padH, padV, padH, padV);
        }
        this.addView(mainTextView, mainParams);
    }

    /**
     * Clears the lesson — replaces it with an empty {@link Lesson}.
     */
    public void clearLesson() {
        Lesson empty = new Lesson();
        setLesson(empty);
    }

    /**
     * Shows the tile highlighted: white text on a dark background.
     */
    public void highlight() {
        // Each of these views exists only when its text was non-empty at some build, so each one
        // is checked for null.
        if (topTextView    != null) topTextView.setTextColor(Color.WHITE);
        if (middleTextView != null) middleTextView.setTextColor(Color.WHITE);
        if (mainTextView   != null) mainTextView.setTextColor(Color.WHITE);
        this.setBackgroundColor(Color.rgb(50, 50, 50));
        this.invalidate();
    }

    /**
     * Restores text to dark grey and background to the lesson's
     * {@link Lesson#color} (or light grey when there is no lesson).
     */
    public void resetColors() {
        if (topTextView    != null) topTextView.setTextColor(Color.rgb(50, 50, 50));
        if (middleTextView != null) middleTextView.setTextColor(Color.rgb(50, 50, 50));
        if (mainTextView   != null) mainTextView.setTextColor(Color.rgb(50, 50, 50));
        if (lesson != null) {
            this.setBackgroundColor(lesson.color);
        } else {
            // This grey background is used only when no lesson object is held at all.
            this.setBackgroundColor(Color.rgb(234, 234, 234));
        }
        this.invalidate();
    }

    /**
     * Replaces the lesson, stores it via {@link PeriodStore} and rebuilds the views.
     *
     * @param lesson new lesson data (may be an empty {@link Lesson} to clear the slot)
     */
    public void setLesson(Lesson lesson) {
        this.lesson = lesson;
        // The lesson is saved before the rebuild, keyed by page, day, slot and span, so the stored
        // value matches what the tile shows.
        PeriodStore.setLesson(context, columnIndex, dayType, startSlot, slotSpan, lesson);
        buildViews();
        this.invalidate();
    }

    /**
     * @return the {@link Lesson} currently displayed in this tile
     */
    public Lesson getLesson() {
        return lesson;
    }
}
