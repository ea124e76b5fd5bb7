package app.ui.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.timetable.Lesson;
import app.timetable.PeriodCursor;
import app.timetable.PeriodStore;
import com.dravevo.timetable.ui.MainActivity;

import java.util.ArrayList;

/**
 * Custom {@link ViewPager} that hosts up to two pages (ids 701 and 702), each
 * pre-built as a {@link RelativeLayout} grid of {@link LessonTile}s.
 *
 * <p>One column per day, one row per period; when
 * {@link PeriodStore#isHalfPeriodEnabled} is {@code true} every period gets a second
 * tile below the first one.
 *
 * <p>A page-change listener calls {@link MainActivity#onPageChanged()} when
 * another page is selected.
 */
public class WeekPager extends ViewPager {

    private int              cellWidth;
    private int              cellHeight;
    private MainActivity     activity;
    private View             firstPage;
    private View             secondPage;
    private ArrayList<RelativeLayout> lessonTiles;

    /**
     * Constructs the pager and triggers the initial layout build.
     *
     * @param activity   host activity
     * @param cellHeight height of one lesson row in pixels
     * @param cellWidth  width of one day column in pixels
     */
    public WeekPager(MainActivity activity, int cellHeight, int cellWidth) {
        super(activity);
        this.activity   = activity;
        this.cellHeight = cellHeight;
        setCellWidth(cellWidth);
    }

    /**
     * Creates a thin horizontal line used to visually divide period rows.
     *
     * @param id         view ID
     * @param rightOfId  view ID to start right of, or {@code 0} to skip
     * @param belowId    view ID to anchor below (ignored for the top row)
     * @param isTopRow   {@code true} if this is the very first row (uses ALIGN_PARENT_TOP)
     * @return the divider ImageView, ready to be added to the grid layout
     */
    private ImageView createDivider(int id, int rightOfId, int belowId,
                                    boolean isTopRow) {
        ImageView divider = new ImageView(activity);
        divider.setId(id);
        divider.setBackgroundColor(Color.rgb(50, 50, 50));

        // One dp, rounded to whole pixels. For example, a density of 2.75 gives 3 px.
        int dividerSize = Math.round(activity.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dividerSize);

        if (!isTopRow) {
            params.addRule(RelativeLayout.BELOW, belowId);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        if (rightOfId != 0) {
            params.addRule(RelativeLayout.RIGHT_OF, rightOfId);
        }
        divider.setLayoutParams(params);
        return divider;
    }

    /**
     * Creates a thin vertical line used to visually separate day columns.
     *
     * @param id          view ID
     * @param afterId     view to anchor to the right of
     * @param belowId     row-divider view to anchor below, or {@code -1} to skip
     * @param isRightmost {@code true} when this separates the last day (ALIGN_PARENT_RIGHT)
     * @return the vertical divider ImageView
     */
    private ImageView createVerticalDivider(int id, int afterId, int belowId,
                                            boolean isRightmost) {
        ImageView divider = new ImageView(activity);
        divider.setId(id);
        divider.setBackgroundColor(Color.rgb(50, 50, 50));

        int dividerSize = Math.round(activity.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                dividerSize, ViewGroup.LayoutParams.MATCH_PARENT);

        if (isRightmost) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.RIGHT_OF, afterId);
        }
        if (belowId != -1) {
            params.addRule(RelativeLayout.BELOW, belowId);
        }
        divider.setLayoutParams(params);
        return divider;
    }

    /**
     * Creates and registers a single {@link LessonTile} for one grid cell.
     *
     * @param id         view ID used for anchoring subsequent tiles
     * @param afterId    view to anchor to the right of ({@code -1} for first column)
     * @param belowId    view to anchor below ({@code -1} for top row)
     * @param day        day this tile represents
     * @param position   slot (period) index
     * @param subgroup   1 for the first tile of the period, 2 for the second
     * @param group      id of the page holding the tile
     * @return the configured {@link LessonTile}
     */
    private LessonTile createLessonTile(int id, int afterId, int belowId,
                                        PeriodCursor day, int position, int subgroup,
                                        int group) {
        Lesson lesson = PeriodStore.getLesson(activity, group, day, position, subgroup);
        LessonTile tile = new LessonTile(activity, cellWidth, cellHeight,
                group, day, position, subgroup, lesson);
        tile.setId(id);
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onLessonTileClicked(tile);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
        if (afterId != -1) {
            params.addRule(RelativeLayout.RIGHT_OF, afterId);
        }
        if (belowId != -1) {
            params.addRule(RelativeLayout.BELOW, belowId);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        tile.setLayoutParams(params);
        return tile;
    }

    /**
     * Builds a complete week layout (one page) from scratch.
     *
     * <p>Iterates over every day and period slot within the configured range,
     * adding dividers and {@link LessonTile}s.  In half-period mode each period
     * gets a second tile below the first one.
     *
     * @param pageId page id handed to every tile of the page
     * @return the fully populated week {@link RelativeLayout}
     */
    private RelativeLayout buildWeekLayout(int pageId) {
        RelativeLayout weekLayout = new RelativeLayout(activity);
        weekLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        PeriodCursor dayCursor  = PeriodStore.getFirstDay(activity);
        int numDays  = PeriodCursor.daysBetween(
                PeriodStore.getFirstDay(activity), PeriodStore.getLastDay(activity));
        int firstPeriod = PeriodStore.getFirstLesson(activity);
        int lastPeriod  = PeriodStore.getLastLesson(activity);
        int numRows     = lastPeriod - firstPeriod + 1;

        // The three id ranges start 1000 apart so that tile, vertical-divider and row-divider ids
        // do not overlap within one page.
        int tileId = 20000; // main-tile ID counter
        int dividerId = 21000; // vertical-divider ID counter
        int rowDividerId = 22000; // row-divider ID counter

        for (int dayIndex = 0; dayIndex < numDays; dayIndex++) {
            for (int period = firstPeriod; period <= lastPeriod; period++) {

                // Determine the ID of the view to the left of the current cell
                int leftAnchorId = (dayCursor == PeriodStore.getFirstDay(activity))
                        ? -1
                        : (dividerId - numRows); // first vertical divider of the previous column

                // Determine the ID of the divider above
                int topAnchorId;
                if (period == firstPeriod) {
                    // First row — draw a horizontal row-divider
                    View rowDiv = createDivider(rowDividerId, leftAnchorId, tileId, true);
                    weekLayout.addView(rowDiv);
                    topAnchorId = rowDividerId;
                    rowDividerId++;
                } else {
                    // Anchor below the last row-divider
                    topAnchorId = rowDividerId - 1;
                }

                // Main tile for this cell
                LessonTile mainTile = createLessonTile(
                        tileId, leftAnchorId, topAnchorId,
                        dayCursor, period, 1, pageId);
                weekLayout.addView(mainTile);
                lessonTiles.add(mainTile);

                // Bottom row-divider for the main tile
                boolean isRightmost = (dayCursor == PeriodStore.getLastDay(activity));
                View bottomDiv = createDivider(rowDividerId, leftAnchorId, tileId, false);
                // The vertical divider starts below the row divider above this tile and sits right
                // of the tile.
                weekLayout.addView(createVerticalDivider(dividerId, tileId, topAnchorId, isRightmost));
                dividerId++;
                weekLayout.addView(bottomDiv);
                rowDividerId++;
                tileId++;

                // Second tile (only when half-period mode is active)
                if (PeriodStore.isHalfPeriodEnabled(activity)) {
                    // rowDividerId was just incremented, so rowDividerId - 1 is the main tile's
                    // bottom divider; the second tile sits below it.
                    int secondTopAnchor = rowDividerId - 1;
                    LessonTile secondTile = createLessonTile(
                            tileId, leftAnchorId, secondTopAnchor,
                            dayCursor, period, 2, pageId);
                    weekLayout.addView(secondTile);
                    lessonTiles.add(secondTile);

                    View secondBottomDiv = createDivider(rowDividerId, leftAnchorId, tileId, false);
                    View secondVertDiv = createVerticalDivider(
                            dividerId + 20000, tileId, secondTopAnchor, isRightmost);
                    weekLayout.addView(secondBottomDiv);
                    weekLayout.addView(secondVertDiv);
                    tileId++;
                    rowDividerId++;
                }
            }
            dayCursor = PeriodCursor.nextDay(dayCursor);
        }
        return weekLayout;
    }

    /**
     * Sets the cell width and rebuilds both pages from scratch.
     *
     * @param cellWidth pixel width of one day column
     */
    public void setCellWidth(int cellWidth) {
        this.cellWidth      = cellWidth;
        // A fresh list is created here, and both pages append their tiles to it: page 701 first,
        // then 702.
        this.lessonTiles     = new ArrayList<RelativeLayout>();

        // Both pages are built up front. The adapter only attaches and detaches these prebuilt
        // views.
        firstPage  = buildWeekLayout(701);
        secondPage = buildWeekLayout(702);

        setAdapter(new WeekPagerAdapter());
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                     int positionOffsetPixels) {
                // unused — required by OnPageChangeListener
            }
            @Override
            public void onPageSelected(int position) {
                activity.onPageChanged();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // unused — required by OnPageChangeListener
            }
        });
        this.setCurrentItem(0);
        requestLayout();
    }

    /**
     * Switches between the two pages.
     * Only active when {@link PeriodStore#isWeekAbEnabled} returns {@code true}.
     */
    public void togglePage() {
        if (!PeriodStore.isWeekAbEnabled(activity)) return;
        // The pager's current item follows swipes as well as taps.
        if (getCurrentItem() != 0) setCurrentItem(0);
        else setCurrentItem(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int numRows  = PeriodStore.getLastLesson(activity) - PeriodStore.getFirstLesson(activity) + 1;
        int dividerPx = Math.round(activity.getResources().getDisplayMetrics().density);

        if (PeriodStore.isHalfPeriodEnabled(activity)) numRows = numRows * 2;
        // Every row gets a divider above it plus one final divider. For example, 6 rows of 100 px
        // with 3 px dividers give 600 + 7 × 3 = 621 px.
        int totalHeight = (cellHeight * numRows) + dividerPx * (numRows + 1);

        // The height is forced to EXACTLY the grid height, whatever the parent offers.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Adapter that provides the two pages.  The count is clamped to 1 when the
     * week-toggle feature is disabled.
     */
    private class WeekPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With the toggle off, only position 0, the first page, can ever be shown.
            return PeriodStore.isWeekAbEnabled(activity) ? 2 : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any position other than 0 maps to the second page.
            View page = (position == 0) ? firstPage : secondPage;
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
