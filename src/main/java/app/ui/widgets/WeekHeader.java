package app.ui.widgets;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.timetable.PeriodCursor;
import app.timetable.PeriodStore;
import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

/**
 * The fixed header row at the top of the timetable.
 *
 * <p>Layout (left to right):
 * <pre>
 *  [week label] | day | day | day | ...
 * </pre>
 *
 * <p>The leftmost cell shows the week label.  Tapping it calls
 * {@link MainActivity#onWeekLabelClicked()}.
 *
 * <p>Each day cell shows the day's name, in yellow for today.
 *
 * <p>The header also computes {@link #cellWidth} — the pixel width each day
 * column occupies.
 *
 * <p>Week-toggle mode: when {@link PeriodStore#isWeekAbEnabled} is {@code true},
 * {@link #toggleWeek()} alternates the label between Week A (blue) and
 * Week B (red).
 */
public class WeekHeader extends RelativeLayout {

    private MainActivity activity;
    private TextView     weekLabel;
    private int rowHeight;
    public  int labelWidth;
    public  int cellWidth; // pixel width of each day column
    private boolean isWeekA;

    private int weekAColor = Color.rgb(0, 162, 232);   // blue
    private int weekBColor = Color.rgb(255, 82, 82);    // red

    /**
     * Constructs the header row and immediately builds its child views.
     *
     * @param activity   host activity
     * @param rowHeight  pixel height of the header row (also used for label/cells)
     */
    public WeekHeader(MainActivity activity, int rowHeight) {
        super(activity);
        this.activity  = activity;
        this.rowHeight = rowHeight;
        buildHeader();
    }

    /**
     * Toggles between Week A and Week B (two-week mode only).
     * Updates the label text and colour.
     */
    public void toggleWeek() {
        if (PeriodStore.isWeekAbEnabled(activity)) {
            isWeekA = !isWeekA;
            // Text and colour are switched together, so blue always means Week A and red always
            // means Week B.
            weekLabel.setText(isWeekA ? R.string.lbl_week_a : R.string.lbl_week_b);
            weekLabel.setTextColor(isWeekA ? weekAColor : weekBColor);
        }
    }

    /**
     * Builds (or rebuilds) all header cells.
     */
    public void buildHeader() {
        this.removeAllViews();
        this.setBackgroundColor(Color.rgb(82, 82, 82)); // dark charcoal background

        int screenWidth  = activity.getResources().getDisplayMetrics().widthPixels;
        float density    = activity.getResources().getDisplayMetrics().density;
        int numDays      = PeriodCursor.daysBetween(
                PeriodStore.getFirstDay(activity), PeriodStore.getLastDay(activity));
        int dividerSize  = Math.round(density); // 1 dp divider
        labelWidth       = rowHeight;
        // Days share the width left after the label and one divider per day. For example, with a
        // width of 1080, a label of 120, 5 days and 3 px dividers: (1080 − 120 − 15) / 5 = 189 px,
        // with integer division dropping any remainder.
        cellWidth        = (screenWidth - labelWidth - (numDays * dividerSize)) / numDays;

        // Day text is 45% of the row height and the label is 1.2 times that; a 120 px row gives 54
        // and 64 px.
        int textSize     = (int) (rowHeight * 0.45);
        int labelTextSize = (int) (textSize * 1.2);

        // Week label cell (leftmost)
        weekLabel = new TextView(activity);
        weekLabel.setId(801);
        weekLabel.setGravity(Gravity.CENTER);
        weekLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        weekLabel.setTypeface(FontStyle.REGULAR.loadTypeface(activity));

        // Without the toggle, the label is blank and disabled. The click listener is still
        // attached.
        if (PeriodStore.isWeekAbEnabled(activity)) {
            weekLabel.setText(R.string.lbl_week_a);
            isWeekA = true;
            weekLabel.setTextColor(weekAColor);
            weekLabel.setEnabled(true);
        } else {
            weekLabel.setText("");
            weekLabel.setEnabled(false);
        }
        weekLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onWeekLabelClicked();
            }
        });

        LayoutParams labelParams = new LayoutParams(labelWidth, rowHeight);
        this.addView(weekLabel, labelParams);

        // Single-pixel vertical divider after the label
        ImageView labelDivider = new ImageView(activity);
        labelDivider.setId(802);
        labelDivider.setBackgroundColor(Color.rgb(50, 50, 50));
        LayoutParams dividerParams = new LayoutParams(dividerSize, rowHeight);
        dividerParams.addRule(RelativeLayout.RIGHT_OF, weekLabel.getId());
        this.addView(labelDivider, dividerParams);

        // One day-label cell per column
        PeriodCursor cursor = PeriodStore.getFirstDay(activity);
        for (int col = 0; col < numDays; col++) {
            TextView dayLabel = new TextView(activity);
            dayLabel.setId(10000 + col);
            dayLabel.setGravity(Gravity.CENTER);
            dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            dayLabel.setTypeface(FontStyle.REGULAR.loadTypeface(activity));
            dayLabel.setText(cursor.getNameRes());
            dayLabel.setTextColor(cursor.isToday() ? Color.YELLOW : Color.WHITE);

            LayoutParams cellParams = new LayoutParams(cellWidth, rowHeight);
            // The first day anchors to the label divider. Every later day anchors to the previous
            // column's separator, whose id is 20000 + col − 1.
            int anchorId = (cursor == PeriodStore.getFirstDay(activity))
                    ? labelDivider.getId()
                    : (20000 + col) - 1;
            cellParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
            this.addView(dayLabel, cellParams);

            // Column separator divider (not added after the last column)
            if (cursor != PeriodStore.getLastDay(activity)) {
                ImageView colDivider = new ImageView(activity);
                colDivider.setId(20000 + col);
                colDivider.setBackgroundColor(Color.rgb(50, 50, 50));
                LayoutParams divParams = new LayoutParams(dividerSize, rowHeight);
                divParams.addRule(RelativeLayout.RIGHT_OF, dayLabel.getId());
                this.addView(colDivider, divParams);
            }
            cursor = PeriodCursor.nextDay(cursor);
        }
    }
}
