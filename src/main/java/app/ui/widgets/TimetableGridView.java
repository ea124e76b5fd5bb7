/*
 * Builds a single column of lesson cells, one for each lesson from PeriodStore's first to its
 * last, or two for each lesson when half-period mode is on. Each cell shows the lesson number with
 * its start and end times. Thin gray lines frame the cells: a top line over the column, a divider
 * under each cell and a vertical line on each cell's right. RelativeLayout rules place every piece
 * by naming a neighbour's id, and the ids come from separate ranges: 10000 for the top line,
 * dividers from 10001, cells from 11000 and vertical lines from 12000.
 */
package app.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.timetable.PeriodStore;

public class TimetableGridView extends RelativeLayout {
    private Context context;
    private int cellHeight;
    private int cellWidth;

    public TimetableGridView(Context context, int cellHeight, int cellWidth) {
        super(context);
        this.context = context;
        this.cellHeight = cellHeight;
        this.cellWidth = cellWidth;
        buildGrid();
    }

    private ImageView createDivider(int id, int aboveId) {
        ImageView divider = new ImageView(context);
        divider.setId(id);
        divider.setBackgroundColor(Color.rgb(50, 50, 50));
        // Line thickness is the screen density rounded, e.g. 2.625 gives 3 px and 0.75 gives 1 px,
        // so a line is about 1 dp thick.
        int thickness = Math.round(context.getResources().getDisplayMetrics().density);
        // One extra thickness of width lets the divider run under the vertical line to the cell's
        // right, which closes the corner.
        LayoutParams params = new LayoutParams(cellWidth + thickness, thickness);
        params.addRule(BELOW, aboveId);
        divider.setLayoutParams(params);
        return divider;
    }

    /**
     * A cell shows the bold lesson number filling its whole area, with the start time pinned to the
     * top and the end time pinned to the bottom.
     */
    private RelativeLayout createLessonCell(int cellId, int aboveId, int lesson, int period) {
        RelativeLayout cell = new RelativeLayout(context);
        cell.setId(cellId);
        LayoutParams params = new LayoutParams(this.cellWidth, this.cellHeight);
        params.addRule(BELOW, aboveId);
        cell.setLayoutParams(params);

        TextView numberLabel = new TextView(context);
        // These ids live inside the cell's own layout, and none of the grid's rules refer to 1, 2
        // or 3.
        numberLabel.setId(1);
        // Subscript one or two marks period 1 or 2 of the lesson. It is appended only in
        // half-period mode.
        String periodSuffix = (period == 1) ? "₁" : "₂";
        // Sized once from the two-digit sample "20", so every lesson number gets the same size
        // whatever its own digits are.
        float fitTextSize = fitTextSize("20", this.cellWidth * 0.95f, this.cellHeight * 0.35f, FontStyle.BOLD.loadTypeface(context));
        numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize);
        numberLabel.setSingleLine();
        numberLabel.setGravity(Gravity.CENTER);
        numberLabel.setTextColor(Color.rgb(50, 50, 50));
        numberLabel.setTypeface(FontStyle.BOLD.loadTypeface(context));
        // With half periods on, lesson 3 period 2 reads "3₂"; with them off it reads just "3".
        String cellText = (PeriodStore.isHalfPeriodEnabled(context)) ? (lesson + periodSuffix) : ("" + lesson);
        numberLabel.setText(cellText);
        LayoutParams numberParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        numberLabel.setLayoutParams(numberParams);
        cell.addView(numberLabel);

        // The start and end labels each take 30% of the cell height, e.g. 60 px of a 200 px cell,
        // while the number label fills the whole cell and is centred between them.
        int labelHeight = (int) (cellHeight * 0.3);
        // One time size, fitted from the sample "23:59" to 95% of the width and 36% of the height,
        // is shared by both time labels.
        float fitTimeTextSize = fitTextSize("23:59", this.cellWidth * 0.95f, this.cellHeight * (2 * 0.18f), FontStyle.REGULAR.loadTypeface(context));

        TextView startTime = new TextView(context);
        startTime.setId(2);
        startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTimeTextSize);
        startTime.setSingleLine();
        startTime.setGravity(Gravity.CENTER);
        startTime.setTextColor(Color.rgb(50, 50, 50));
        startTime.setTypeface(FontStyle.REGULAR.loadTypeface(context));
        startTime.setText(PeriodStore.getStartTime(context, lesson, period));
        LayoutParams startParams = new LayoutParams(LayoutParams.MATCH_PARENT, labelHeight);
        startParams.addRule(ALIGN_PARENT_TOP);
        startTime.setLayoutParams(startParams);
        cell.addView(startTime);

        TextView endTime = new TextView(context);
        endTime.setId(3);
        endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTimeTextSize);
        endTime.setSingleLine();
        endTime.setGravity(Gravity.CENTER);
        endTime.setTextColor(Color.rgb(50, 50, 50));
        endTime.setTypeface(FontStyle.REGULAR.loadTypeface(context));
        endTime.setText(PeriodStore.getEndTime(context, lesson, period));
        LayoutParams endParams = new LayoutParams(LayoutParams.MATCH_PARENT, labelHeight);
        endParams.addRule(ALIGN_PARENT_BOTTOM);
        endTime.setLayoutParams(endParams);
        cell.addView(endTime);

        return cell;
    }

    private ImageView createVerticalLine(int id, int leftOf, int aboveId) {
        ImageView line = new ImageView(context);
        line.setId(id);
        line.setBackgroundColor(Color.rgb(50, 50, 50));
        int thickness = Math.round(context.getResources().getDisplayMetrics().density);
        // A height of cellHeight plus one thickness spans the cell and the divider beneath it, so
        // the vertical lines join end to end down the column.
        LayoutParams params = new LayoutParams(thickness, cellHeight + thickness);
        params.addRule(RIGHT_OF, leftOf);
        params.addRule(BELOW, aboveId);
        line.setLayoutParams(params);
        return line;
    }

    private ImageView createTopLine(int id) {
        ImageView line = new ImageView(context);
        line.setId(id);
        line.setBackgroundColor(Color.rgb(50, 50, 50));
        int thickness = Math.round(context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(cellWidth + thickness, thickness);
        // Pinned to the top, this line anchors the first cell, whose aboveId is 10000.
        params.addRule(ALIGN_PARENT_TOP);
        line.setLayoutParams(params);
        return line;
    }

    // Grows the text size in 0.1 steps while the text stays within the given width and height.
    private float fitTextSize(String str, float maxWidth, float maxHeight, Typeface typeface) {
        Paint paint = new Paint();
        float size = 1.0f;
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        float fitting = size;
        while (paint.measureText(str) < maxWidth && (paint.descent() - paint.ascent()) < maxHeight) {
            fitting = size;
            size = (float) (size + 0.1);
            paint.setTextSize(size);
        }
        return fitting;
    }

    public void buildGrid() {
        // Clearing first makes a repeated call rebuild the grid instead of stacking a second copy
        // on top.
        removeAllViews();
        int topLineId = 10000;
        addView(createTopLine(topLineId));

        int dividerId = 10001;
        int cellId = 11000;
        int lineId = 12000;
        int lesson = PeriodStore.getFirstLesson(context);
        // Covers the lessons from the first to the last, both included. If the first is greater
        // than the last, only the top line is added.
        while (lesson <= PeriodStore.getLastLesson(context)) {
            addView(createLessonCell(cellId, dividerId - 1, lesson, 1));
            addView(createDivider(dividerId, cellId));
            // The vertical line takes the same aboveId as its cell, so their tops line up.
            addView(createVerticalLine(lineId, cellId, dividerId - 1));
            cellId++;
            lineId++;
            dividerId++;
            // In half-period mode each lesson gets a second cell for period 2, which consumes the
            // next id in every range.
            if (PeriodStore.isHalfPeriodEnabled(context)) {
                addView(createLessonCell(cellId, dividerId - 1, lesson, 2));
                addView(createDivider(dividerId, cellId));
                addView(createVerticalLine(lineId, cellId, dividerId - 1));
                cellId++;
                lineId++;
                dividerId++;
            }
            lesson++;
        }
    }
}
