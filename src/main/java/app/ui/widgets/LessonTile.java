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
    private TextView     subjectView; // large + bold, top-aligned
    private TextView     roomView;    // small, bottom-aligned
    private TextView     typeView;    // small + bold, middle
    private Lesson       lesson;

    private int       group;       // id of the page holding this tile (701 or 702)
    private PeriodCursor day;
    private int       position;
    private int       subgroup;    // 1 = first tile of the period, 2 = second tile

    private int tileWidth;
    private int tileHeight;

    /**
     * Constructs a lesson tile and immediately populates its layout.
     *
     * @param context       the activity context
     * @param allowedWidth  tile width in pixels
     * @param allowedHeight tile height in pixels
     * @param group         id of the page holding this tile
     * @param day           day this tile represents
     * @param position      slot (period) index this tile occupies
     * @param subgroup      1 for the first tile of the period, 2 for the second
     * @param lesson        the {@link Lesson} data to display
     */
    public LessonTile(Context context, int allowedWidth, int allowedHeight,
                      int group, PeriodCursor day,
                      int position, int subgroup, Lesson lesson) {
        super(context);
        this.context     = context;
        this.group       = group;
        this.day         = day;
        this.position    = position;
        this.subgroup    = subgroup;
        this.lesson      = lesson;
        this.tileWidth   = allowedWidth;
        this.tileHeight  = allowedHeight;
        buildViews();
    }

    /**
     * Adds up to three TextViews (room, type, subject) depending on which text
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
        boolean hasRoom = !"".equals(lesson.room);
        boolean hasType = !"".equals(lesson.type);

        // Padding is 5% of each dimension. For example, a 200 x 100 px tile gets 10 px horizontal
        // and 5 px vertical padding.
        int padH = (int) (tileWidth * 0.05);
        int padV = (int) (tileHeight * 0.05);

        // Text sizes are 20%, 22% and 25% of the tile height; a 100 px tile gives 20, 22 and 25
        // px.
        float roomSize    = tileHeight * 0.20f;
        float typeSize    = tileHeight * 0.22f;
        float subjectSize = tileHeight * 0.25f;

        // Track the ID of the last added view so each subsequent view anchors above it
        int lastViewId = -1;

        // ── Room (bottom-aligned) ─────────────────────────────────────────────
        if (hasRoom) {
            roomView = new TextView(context);
            roomView.setId(601);
            roomView.setMaxLines(1);
            roomView.setSingleLine();
            roomView.setTextColor(Color.rgb(50, 50, 50));
            roomView.setTypeface(FontStyle.REGULAR.loadTypeface(context));
            roomView.setGravity(Gravity.CENTER);
            roomView.setText(lesson.room);
            roomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, roomSize);
            roomView.setPadding(padH, 0, padH, padV);

            LayoutParams roomParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            roomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(roomView, roomParams);
            lastViewId = roomView.getId(); // all remaining views will anchor ABOVE this
        }

        // ── Type ──────────────────────────────────────────────────────────────
        if (hasType) {
            typeView = new TextView(context);
            typeView.setId(602);
            typeView.setMaxLines(1);
            typeView.setTextColor(Color.rgb(50, 50, 50));
            typeView.setTypeface(FontStyle.BOLD.loadTypeface(context));
            typeView.setGravity(Gravity.CENTER);
            typeView.setText(lesson.type);
            typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeSize);

            LayoutParams typeParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // When a room line exists, the type line sits directly above it without bottom
            // padding. Otherwise the type line takes the bottom edge and the bottom padding
            // itself.
            if (lastViewId != -1) {
                typeParams.addRule(RelativeLayout.ABOVE, lastViewId);
                typeView.setPadding(padH, 0, padH, 0);
            } else {
                typeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                typeView.setPadding(padH, 0, padH, padV);
            }
            this.addView(typeView, typeParams);
            lastViewId = typeView.getId();
        }

        // ── Subject (top-aligned) ─────────────────────────────────────────────
        subjectView = new TextView(context);
        subjectView.setId(603);
        // The subject gets whatever lines are left out of three, one fewer for each extra line
        // shown, so it ranges from 1 to 3.
        int maxLines = 3;
        if (hasRoom) maxLines -= 1;
        if (hasType) maxLines -= 1;

        subjectView.setMaxLines(maxLines);
        subjectView.setTextColor(Color.rgb(50, 50, 50));
        subjectView.setTypeface(FontStyle.BOLD.loadTypeface(context));
        subjectView.setGravity(Gravity.CENTER);
        subjectView.setText(lesson.subject);
        subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subjectSize);

        LayoutParams subjectParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Together, ALIGN_PARENT_TOP and ABOVE stretch the subject from the top edge down to the
        // nearest lower view.
        subjectParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (lastViewId != -1) {
            subjectParams.addRule(RelativeLayout.ABOVE, lastViewId);
            subjectView.setPadding(padH, padV, padH, 0);
        } else {
            subjectParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            subjectView.setPadding(padH, padV, padH, padV);
        }
        this.addView(subjectView, subjectParams);
    }

    /**
     * Clears the lesson — replaces it with an empty {@link Lesson}.
     */
    public void clearLesson() {
        setLesson(new Lesson());
    }

    /**
     * Shows the tile highlighted: white text on a dark background.
     */
    public void highlight() {
        // Each of these views exists only when its text was non-empty at some build, so each one
        // is checked for null.
        if (roomView    != null) roomView.setTextColor(Color.WHITE);
        if (typeView    != null) typeView.setTextColor(Color.WHITE);
        if (subjectView != null) subjectView.setTextColor(Color.WHITE);
        this.setBackgroundColor(Color.rgb(50, 50, 50));
        this.invalidate();
    }

    /**
     * Restores text to dark grey and background to the lesson's
     * {@link Lesson#color} (or light grey when there is no lesson).
     */
    public void resetColors() {
        if (roomView    != null) roomView.setTextColor(Color.rgb(50, 50, 50));
        if (typeView    != null) typeView.setTextColor(Color.rgb(50, 50, 50));
        if (subjectView != null) subjectView.setTextColor(Color.rgb(50, 50, 50));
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
        PeriodStore.setLesson(context, group, day, position, subgroup, lesson);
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
