/*
 * Builds a settings panel entirely in code: a title strip over a grey block of rows, each row a
 * label with a divider beneath it and a control aligned to its right. Two day pickers and two
 * period pickers come from the widgets package and receive this dialog. Two checkbox rows flip
 * boolean settings through PeriodStore. Any edit sets the changed flag, and when the dialog is
 * cancelled or dismissed a set flag is passed on to the activity's markChanged. Sizes are
 * fractions of the screen height computed once in the layout constructor, so the create helpers
 * must only run after that point.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import app.timetable.PeriodStore;
import app.ui.widgets.FontStyle;
import app.ui.widgets.PeriodSwitcher;
import app.ui.widgets.WeekNavigator;

public class SettingsDialog extends Dialog {
    private MainActivity activity;
    /**
     * All four sizes are in pixels and are filled in by SettingsLayout's constructor before any
     * create helper reads them; until then they are zero.
     */
    private int rowHeight;
    private int margin;
    private int dividerHeight;
    private int textSize;

    /**
     * Day pickers are PeriodSwitcher and period pickers are WeekNavigator; within each pair the
     * two are built the same way except for the boolean passed at construction.
     */
    private PeriodSwitcher firstDayPicker;
    private PeriodSwitcher lastDayPicker;
    private WeekNavigator firstPeriodPicker;
    private WeekNavigator lastPeriodPicker;
    /**
     * Set by the checkbox listeners and by markChanged, and never cleared, so once it is set every
     * later cancel or dismiss of this instance reports to the activity.
     */
    private boolean changed;

    public SettingsDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
        // requestFeature must be called before content is added, which is why the title is removed
        // before setContentView attaches the layout below.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        changed = false;
        // The cancel and dismiss paths both forward the flag, so the activity's markChanged is
        // called only when something was edited here.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (changed)
                    SettingsDialog.this.activity.markChanged();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (changed)
                    SettingsDialog.this.activity.markChanged();
            }
        });
        this.setCancelable(true);
        // Building the layout computes every size field and creates all four pickers, so
        // refreshPickers can be used as soon as the constructor returns.
        this.setContentView(new SettingsLayout(activity));
    }

    /**
     * Lays out the rows from top to bottom. Each child gets a fixed numeric id because
     * RelativeLayout BELOW rules refer to siblings by id, and each row anchors to the previous
     * row's divider.
     */
    private class SettingsLayout extends RelativeLayout {
        public SettingsLayout(MainActivity activity) {
            super(activity);

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // For a 1920 px tall screen: title 96 px, row 126 px (from 126.72), text 44 px, margin
            // 63 px; dividerHeight is the density truncated, e.g. 3 px at density 3.0, which is
            // about one dp.
            int titleHeight = (int) (dm.heightPixels * 0.05);
            rowHeight = (int) (dm.heightPixels * 0.066);
            textSize = (int) (rowHeight * 0.35);
            margin = rowHeight / 2;
            dividerHeight = (int) dm.density;

            String title = activity.getString(R.string.dlg_settings_title);
            AutoSizeTextView txtTitle = new AutoSizeTextView(activity, titleHeight, title);
            txtTitle.setId(1);

            LayoutParams headerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, titleHeight);
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.addView(txtTitle, headerParams);

            RelativeLayout wrapper = new RelativeLayout(activity);
            wrapper.setId(2);
            wrapper.setBackgroundColor(Color.rgb(234, 234, 234));
            LayoutParams wrapperParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            wrapperParams.addRule(RelativeLayout.BELOW, txtTitle.getId());
            this.addView(wrapper, wrapperParams);

            TextView lblFirstDay = createLabel(3, R.string.dlg_settings_firstday, txtTitle.getId());
            wrapper.addView(lblFirstDay);
            RelativeLayout dvd1 = createDivider(5, lblFirstDay.getId());
            wrapper.addView(dvd1);

            firstDayPicker = new PeriodSwitcher(activity, SettingsDialog.this, rowHeight, true);
            firstDayPicker.setId(4);
            // Picker width is 1.6 rows, 201 px for a 126 px row. The picker uses the same BELOW
            // anchor as its label so both share one row, with the picker over the label's right
            // end. Its top margin of margin/3 matches the one createLabel gives the first label
            // (id 3).
            RelativeLayout.LayoutParams paramsFDP = new LayoutParams((int) (1.6 * rowHeight), rowHeight);
            paramsFDP.addRule(RelativeLayout.BELOW, txtTitle.getId());
            paramsFDP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsFDP.rightMargin = margin;
            paramsFDP.topMargin = margin / 3;
            wrapper.addView(firstDayPicker, paramsFDP);

            TextView lblLastDay = createLabel(6, R.string.dlg_settings_lastday, dvd1.getId());
            wrapper.addView(lblLastDay);
            RelativeLayout dvd2 = createDivider(8, lblLastDay.getId());
            wrapper.addView(dvd2);

            lastDayPicker = new PeriodSwitcher(activity, SettingsDialog.this, rowHeight, false);
            lastDayPicker.setId(7);
            RelativeLayout.LayoutParams paramsLDP = new LayoutParams((int) (1.6 * rowHeight), rowHeight);
            paramsLDP.addRule(RelativeLayout.BELOW, dvd1.getId());
            paramsLDP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsLDP.rightMargin = margin;
            wrapper.addView(lastDayPicker, paramsLDP);

            TextView lblFirstPeriod = createLabel(9, R.string.dlg_settings_firstperiod, dvd2.getId());
            wrapper.addView(lblFirstPeriod);
            RelativeLayout dvd3 = createDivider(11, lblFirstPeriod.getId());
            wrapper.addView(dvd3);

            firstPeriodPicker = new WeekNavigator(activity, SettingsDialog.this, rowHeight, true);
            firstPeriodPicker.setId(10);
            RelativeLayout.LayoutParams paramsFPP = new LayoutParams((int) (1.6 * rowHeight), rowHeight);
            paramsFPP.addRule(RelativeLayout.BELOW, dvd2.getId());
            paramsFPP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsFPP.rightMargin = margin;
            wrapper.addView(firstPeriodPicker, paramsFPP);

            TextView lblLastPeriod = createLabel(12, R.string.dlg_settings_lastperiod, dvd3.getId());
            wrapper.addView(lblLastPeriod);
            RelativeLayout dvd4 = createDivider(14, lblLastPeriod.getId());
            wrapper.addView(dvd4);

            lastPeriodPicker = new WeekNavigator(activity, SettingsDialog.this, rowHeight, false);
            lastPeriodPicker.setId(13);
            RelativeLayout.LayoutParams paramsLPP = new LayoutParams((int) (1.6 * rowHeight), rowHeight);
            paramsLPP.addRule(RelativeLayout.BELOW, dvd3.getId());
            paramsLPP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsLPP.rightMargin = margin;
            wrapper.addView(lastPeriodPicker, paramsLPP);

            TextView lblHalfPeriod = createLabel(15, R.string.dlg_settings_halfperiod, dvd4.getId());
            wrapper.addView(lblHalfPeriod);
            RelativeLayout dvd5 = createDivider(17, lblHalfPeriod.getId());
            wrapper.addView(dvd5);

            // The checkbox shares its row anchor with the label, and its starting icon reflects
            // the stored setting at the moment the dialog is built.
            final ImageView chkHalfPeriod = createCheckBox(16, dvd4.getId());
            chkHalfPeriod.setImageResource(PeriodStore.isHalfPeriodEnabled(activity) ? R.mipmap.cb_checked : R.mipmap.cb_unchecked);
            wrapper.addView(chkHalfPeriod);

            // Toggles the stored value, then reads it back to pick the icon, so the icon shows
            // what PeriodStore reports after the write rather than a local copy. The same listener
            // is attached to the label and the checkbox, so a tap anywhere on the row toggles it.
            final View.OnClickListener halfPeriodListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changed = true;
                    PeriodStore.setHalfPeriodEnabled(activity, !PeriodStore.isHalfPeriodEnabled(activity));
                    int icon = PeriodStore.isHalfPeriodEnabled(activity) ? R.mipmap.cb_checked : R.mipmap.cb_unchecked;
                    chkHalfPeriod.setImageResource(icon);
                }
            };
            chkHalfPeriod.setOnClickListener(halfPeriodListener);
            lblHalfPeriod.setOnClickListener(halfPeriodListener);

            // Same pattern as the half-period row. This is the last row, and its label (id 18)
            // carries the bottom margin that pads the grey block.
            TextView lblWeekab = createLabel(18, R.string.dlg_settings_weekab, dvd5.getId());
            wrapper.addView(lblWeekab);

            final ImageView chkWeekab = createCheckBox(19, dvd5.getId());
            chkWeekab.setImageResource(!PeriodStore.isWeekAbEnabled(activity) ? R.mipmap.cb_unchecked : R.mipmap.cb_checked);
            wrapper.addView(chkWeekab);

            final View.OnClickListener weekAbListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changed = true;
                    PeriodStore.setWeekAbEnabled(activity, !PeriodStore.isWeekAbEnabled(activity));
                    int icon = PeriodStore.isWeekAbEnabled(activity) ? R.mipmap.cb_checked : R.mipmap.cb_unchecked;
                    chkWeekab.setImageResource(icon);
                }
            };
            chkWeekab.setOnClickListener(weekAbListener);
            lblWeekab.setOnClickListener(weekAbListener);
        }
    }

    /**
     * Creates a full-width, single-line label rowHeight tall, placed below topBelowId with side
     * margins. Text size is set in pixels because textSize is derived from screen pixels, not sp.
     * Ids 3 and 18 are special-cased: the first row gets a top gap and the last row a bottom gap
     * of margin/3, e.g. 21 px for a 63 px margin.
     */
    private TextView createLabel(int id, int resIdText, int topBelowId) {
        TextView lbl = new TextView(activity);
        lbl.setId(id);
        lbl.setTextColor(Color.rgb(35, 35, 35));
        lbl.setTypeface(FontStyle.REGULAR.loadTypeface(activity));
        lbl.setSingleLine();
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lbl.setText(resIdText);
        lbl.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.BELOW, topBelowId);
        p.setMargins(margin, 0, margin, 0);
        if (id == 3)
            p.topMargin = margin / 3;
        if (id == 18)
            p.bottomMargin = margin / 3;
        lbl.setLayoutParams(p);
        return lbl;
    }

    /**
     * Fixes the icon to a rowHeight square: minimum and maximum sizes are equal, and FIT_XY
     * stretches the bitmap to fill that square. It is right-aligned with the same right margin as
     * the pickers.
     */
    private ImageView createCheckBox(int id, int topBelowId) {
        ImageView chk = new ImageView(activity);
        chk.setId(id);
        chk.setScaleType(ImageView.ScaleType.FIT_XY);
        chk.setMinimumWidth(rowHeight);
        chk.setMinimumHeight(rowHeight);
        chk.setMaxWidth(rowHeight);
        chk.setMaxHeight(rowHeight);
        LayoutParams chkParams = new LayoutParams(rowHeight, rowHeight);
        chkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chkParams.addRule(RelativeLayout.BELOW, topBelowId);
        chkParams.rightMargin = margin;
        chk.setLayoutParams(chkParams);
        return chk;
    }

    /**
     * A full-width strip dividerHeight tall, drawn from the divider drawable and inset by margin
     * on both sides like the labels.
     */
    private RelativeLayout createDivider(int id, int topBelowId) {
        RelativeLayout dvd = new RelativeLayout(activity);
        dvd.setId(id);
        dvd.setBackgroundResource(R.drawable.divider);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        p.addRule(RelativeLayout.BELOW, topBelowId);
        p.setMargins(margin, 0, margin, 0);
        dvd.setLayoutParams(p);
        return dvd;
    }

    /**
     * Lets any code holding this dialog record an edit; the flag is reported to the activity on
     * cancel or dismiss.
     */
    public void markChanged() {
        changed = true;
    }

    /**
     * Calls updateButtons on the two period pickers only; the day pickers are not touched. The
     * constructor assigns both fields, so they are non-null whenever this runs.
     */
    public void refreshPickers() {
        firstPeriodPicker.updateButtons();
        lastPeriodPicker.updateButtons();
    }
}
