/*
 * Shows one stored day, the first or the last depending on isFirst, as a centred label between a
 * previous arrow on the left and a next arrow on the right. The day is read from PeriodStore when
 * the row is built. Each arrow click moves the held PeriodCursor one day through PeriodCursor and
 * writes it straight back to the same store slot. The click then updates the label and marks the
 * settings dialog as changed.
 */
package app.ui.widgets;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevo.timetable.ui.MainActivity;

import app.timetable.PeriodCursor;
import app.timetable.PeriodStore;
import app.dialog.SettingsDialog;

/**
 * A single row with < and > arrows around a label that steps through the days and saves each choice
 * right away.
 */
public class PeriodSwitcher extends RelativeLayout
{
    private MainActivity activity;
    /**
     * The day currently shown, which is always the value last read from or written to this
     * switcher's store slot.
     */
    private PeriodCursor current;
    private TextView label, prevButton, nextButton;

    /**
     * isFirst chooses which of the two stored days, first or last, this switcher reads and writes.
     */
    public PeriodSwitcher(final MainActivity activity, final SettingsDialog settingsDialog, int height, final boolean isFirst)
    {
        super(activity);

        this.activity = activity;

        // Arrow glyphs are 45% of the row height and the label is 35%, and each arrow column is as
        // wide as the arrow font; e.g. a 100 px row gives 45 px wide arrows and a 35 px label.
        int arrowSize = (int) (height * 0.45);
        int labelSize = (int) (height * 0.35);
        int buttonWidth = arrowSize;

        // Next button.
        nextButton = new TextView(this.activity);
        // Ids 301 and 302 let the label be placed between the arrows with RIGHT_OF and LEFT_OF.
        nextButton.setId(301);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrowSize);
        nextButton.setTextColor(Color.rgb(200, 200, 200));
        nextButton.setText(">");
        nextButton.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));

        LayoutParams layoutParams = new LayoutParams(buttonWidth, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(nextButton, layoutParams);
        // The listener uses label, which is created further down, and current, which is loaded
        // last; this works because no click can arrive before the constructor returns.
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The selection is replaced by the next day before saving, so the stored value and
                // the label always show the same day.
                current = PeriodCursor.nextDay(current);

                // Save the new selection.
                if (isFirst)
                {
                    PeriodStore.setFirstDay(activity, current);
                }
                else
                {
                    PeriodStore.setLastDay(activity, current);
                }

                // Update the label.
                label.setText(current.getNameRes());

                // The dialog is marked changed on every click, after the store has already been
                // written.
                settingsDialog.markChanged();
            }
        });

        // Previous button.
        prevButton = new TextView(this.activity);
        prevButton.setId(302);
        prevButton.setGravity(Gravity.CENTER);
        prevButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrowSize);
        prevButton.setTextColor(Color.rgb(200, 200, 200));
        prevButton.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        prevButton.setText("<");

        layoutParams = new LayoutParams(buttonWidth, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(prevButton, layoutParams);
        prevButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Mirrors the next button with the step reversed, and writes to the same slot
                // chosen by isFirst.
                current = PeriodCursor.previousDay(current);

                // Save the new selection.
                if (isFirst)
                {
                    PeriodStore.setFirstDay(activity, current);
                }
                else
                {
                    PeriodStore.setLastDay(activity, current);
                }

                // Update the label.
                label.setText(current.getNameRes());

                settingsDialog.markChanged();
            }
        });

        // Label.
        label = new TextView(this.activity);
        label.setId(303);
        label.setPadding(0, 0, 0, 0);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        label.setTextColor(Color.rgb(125, 125, 125));
        label.setSingleLine();
        label.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));

        // The stored day is loaded only here, so later writes to the store from elsewhere are not
        // reflected in this row.
        current = isFirst ? PeriodStore.getFirstDay(this.activity) : PeriodStore.getLastDay(this.activity);
        label.setText(current.getNameRes());

        // MATCH_PARENT together with RIGHT_OF and LEFT_OF makes the label fill exactly the space
        // between the two arrows.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, prevButton.getId());
        layoutParams.addRule(RelativeLayout.LEFT_OF, nextButton.getId());
        addView(label, layoutParams);
    }
}
