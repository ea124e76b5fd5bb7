/*
 * Builds a dark header bar in code: a clock on the left, the weekday stacked above the date to its
 * right, a menu image pinned to the right edge and a books image just left of it. Every size comes
 * from headerHeight, which the constructor computes from the screen before it adds any child. The
 * constructor fills in the weekday and date once; refreshDateTime rewrites both from the current
 * time. The menu image opens a share popup and the books image opens the more-apps dialog, both
 * for the activity passed in.
 */
package app.ui.widgets;

import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import app.dialog.AppDialogs;
import app.dialog.SharePopupDialog;

import java.util.Calendar;

public class HeaderView extends RelativeLayout {
    private MainActivity activity;

    /**
     * Public and set only in the constructor; the menu and books images are given exactly this
     * height.
     */
    public int headerHeight;

    private TextView weekdayView;
    private TextView dateView;

    public HeaderView(final MainActivity activity) {
        super(activity);
        this.activity = activity;

        this.setPadding(0, 0, 0, 0);

        float density = this.activity.getResources().getDisplayMetrics().density;
        // The larger of 6% of the screen height and 45 dp: on a 1920 px screen at density 3 that
        // is max(115.2, 135) = 135 px, so a short screen never shrinks the bar below 45 dp.
        this.headerHeight = (int) Math.max(this.activity.getResources().getDisplayMetrics().heightPixels * 0.06f, density * 45);

        // With 135 px the padding is (int) 20.25 = 20, the inner height is 135 - 40 = 95 and the
        // text size is (int) 33.25 = 33 px.
        int clockPadding = (int) (headerHeight * 0.15);
        int height = headerHeight - clockPadding * 2;
        int textSize = (int) (height * 0.35);

        this.setBackgroundColor(Color.rgb(34, 34, 34));
        ClockView clockView = new ClockView(activity);
        clockView.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        // The clock digits are sized in pixels to the full inner height, 95 px in the example,
        // about three times the weekday and date text.
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        clockView.setGravity(Gravity.CENTER_VERTICAL);
        clockView.setTextColor(Color.WHITE);
        clockView.setPadding(0, 0, 0, 0);
        // The RelativeLayout rules below find siblings through these fixed ids with RIGHT_OF,
        // BELOW and LEFT_OF, so each id must stay unique within this bar.
        clockView.setId(901);
        LayoutParams clockParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        clockParams.addRule(ALIGN_PARENT_LEFT);
        clockParams.leftMargin = clockPadding;
        this.addView(clockView, clockParams);

        this.weekdayView = new TextView(this.activity);
        this.weekdayView.setId(902);
        this.weekdayView.setTextColor(Color.WHITE);
        this.weekdayView.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        this.weekdayView.setGravity(Gravity.LEFT);
        this.weekdayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Each text line gets half the header minus the padding. The weekday hangs from the top
        // margin and the date sits on the bottom margin; with 135 px each is 47 px tall.
        LayoutParams weekdayParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (headerHeight / 2 - clockPadding));
        weekdayParams.addRule(ALIGN_PARENT_TOP);
        weekdayParams.addRule(RIGHT_OF, clockView.getId());
        weekdayParams.leftMargin = clockPadding;
        weekdayParams.topMargin = clockPadding;
        this.addView(this.weekdayView, weekdayParams);

        dateView = new TextView(this.activity);
        dateView.setId(903);
        dateView.setTextColor(Color.WHITE);
        dateView.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dateView.setGravity(Gravity.LEFT);
        LayoutParams dateParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (headerHeight / 2 - clockPadding));
        dateParams.addRule(ALIGN_PARENT_BOTTOM);
        dateParams.addRule(RIGHT_OF, clockView.getId());
        // Bottom alignment plus the BELOW rule keeps the date under the weekday even if the two
        // fixed heights change.
        dateParams.addRule(BELOW, weekdayView.getId());
        dateParams.leftMargin = clockPadding;
        dateParams.bottomMargin = clockPadding;
        this.addView(dateView, dateParams);
        // The time itself comes from the clock.
        this.weekdayView.setText(DateUtils.formatDateTime(this.activity, Calendar.getInstance().getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY));
        this.dateView.setText(DateUtils.formatDateTime(this.activity, Calendar.getInstance().getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));

        ImageView menuImage = new ImageView(this.activity);
        menuImage.setId(904);
        menuImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // As a background, the image is stretched to the headerHeight square that menuParams gives
        // the view.
        menuImage.setBackgroundResource(R.mipmap.btn_menu);
        menuImage.setMinimumWidth(headerHeight);
        menuImage.setMaxWidth(headerHeight);
        menuImage.setMinimumHeight(headerHeight);
        menuImage.setMaxHeight(headerHeight);

        menuImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and shows a new SharePopupDialog for the hosting activity.
                new SharePopupDialog(HeaderView.this.activity).show();
            }
        });
        LayoutParams menuParams = new LayoutParams(headerHeight, headerHeight);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        this.addView(menuImage, menuParams);

        int booksHeight = headerHeight;
        // The books strip is as tall as the header and 64% of that wide, e.g. (int) 86.4 = 86 px
        // for a 135 px bar.
        int booksWidth = (int) (booksHeight * 0.64);
        ImageView booksImage = new ImageView(this.activity);
        booksImage.setBackgroundResource(R.mipmap.btn_books);
        booksImage.setMinimumHeight(booksHeight);
        booksImage.setMinimumWidth(booksWidth);
        booksImage.setMaxHeight(booksHeight);
        booksImage.setMaxWidth(booksWidth);
        booksImage.setScaleType(ImageView.ScaleType.FIT_XY);
        booksImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDialogs.showMoreAppsDialog(HeaderView.this.activity);
            }
        });
        LayoutParams booksParams = new LayoutParams(booksWidth, booksHeight);
        // Only a horizontal rule is given, so the image sits at the top of the bar; because it is
        // headerHeight tall, it still fills the bar.
        booksParams.addRule(LEFT_OF, menuImage.getId());
        booksImage.setId(905);
        this.addView(booksImage, booksParams);
    }

    public void refreshDateTime() {
        // Both views are assigned in the constructor, so this check passes for any header that was
        // constructed.
        if (weekdayView != null && dateView != null) {
            // Each line reads the clock through its own Calendar.getInstance call, and DateUtils
            // formats the value for the activity's locale.
            String weekday = DateUtils.formatDateTime(activity, Calendar.getInstance().getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
            weekdayView.setText(weekday);
            weekdayView.postInvalidate();

            String date = DateUtils.formatDateTime(activity, Calendar.getInstance().getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
            dateView.setText(date);
            dateView.postInvalidate();
        }
    }
}
