package app.ui.widgets;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.timetable.PeriodStore;
import app.dialog.SettingsDialog;
import com.dravevo.timetable.ui.MainActivity;

/**
 * Previous / next buttons around a number label, used to pick the first or the
 * last period of the timetable.
 *
 * <p>One instance edits the first period, another one the last period.  Each
 * instance manipulates only its own value.
 */
public class WeekNavigator extends RelativeLayout {

    private MainActivity activity;
    private TextView nextButton, prevButton, lessonNumberView;
    private boolean  isPrimary;

    /**
     * @param activity      host activity
     * @param dialog        parent settings dialog (used to refresh the pickers)
     * @param heightMeasure total height available for this navigator
     * @param isPrimary     {@code true} to edit the first period, {@code false} for the last one
     */
    public WeekNavigator(final MainActivity activity, final SettingsDialog dialog,
                         int heightMeasure, boolean isPrimary) {
        super(activity);
        this.activity  = activity;
        this.isPrimary = isPrimary;

        // Button glyphs take 45% of the height and the number takes 35%. For example, a height of
        // 100 px gives 45 px buttons and a 35 px number label.
        int buttonPx = (int) (heightMeasure * 0.45);
        int numberPx = (int) (heightMeasure * 0.35);

        // Buttons are square: their width equals the glyph size, and their height is the full
        // navigator height.
        int buttonWidth = buttonPx;

        // ── Next button ───────────────────────────────────────────────────────
        nextButton = new TextView(activity);
        nextButton.setId(501);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonPx);
        nextButton.setTextColor(Color.rgb(200, 200, 200));
        nextButton.setText(">");
        nextButton.setTypeface(FontStyle.REGULAR.loadTypeface(activity));

        LayoutParams nextParams = new LayoutParams(buttonWidth, heightMeasure);
        nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(nextButton, nextParams);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is where the current value lives, so it must always hold a plain
                // integer, since parseInt throws on anything else. The new value is written to the
                // label before it is stored.
                int lesson = Integer.parseInt(lessonNumberView.getText().toString());
                lessonNumberView.setText((lesson + 1) + "");
                if (WeekNavigator.this.isPrimary) {
                    PeriodStore.setFirstLesson(WeekNavigator.this.activity, lesson + 1);
                } else {
                    PeriodStore.setLastLesson(WeekNavigator.this.activity, lesson + 1);
                }
                // Once the value is stored, the dialog refreshes its pickers and then marks the
                // settings as changed.
                dialog.refreshPickers();
                dialog.markChanged();
            }
        });

        // ── Previous button ───────────────────────────────────────────────────
        prevButton = new TextView(activity);
        prevButton.setId(502);
        prevButton.setGravity(Gravity.CENTER);
        prevButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonPx);
        prevButton.setTextColor(Color.rgb(200, 200, 200));
        prevButton.setText("<");
        prevButton.setTypeface(FontStyle.REGULAR.loadTypeface(activity));

        LayoutParams prevParams = new LayoutParams(buttonWidth, heightMeasure);
        prevParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(prevButton, prevParams);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int lesson = Integer.parseInt(lessonNumberView.getText().toString());
                lessonNumberView.setText((lesson - 1) + "");
                if (WeekNavigator.this.isPrimary) {
                    PeriodStore.setFirstLesson(WeekNavigator.this.activity, lesson - 1);
                } else {
                    PeriodStore.setLastLesson(WeekNavigator.this.activity, lesson - 1);
                }
                dialog.refreshPickers();
                dialog.markChanged();
            }
        });

        // ── Number label (fills remaining width) ──────────────────────────────
        lessonNumberView = new TextView(activity);
        lessonNumberView.setId(503);
        lessonNumberView.setGravity(Gravity.CENTER);
        lessonNumberView.setSingleLine();
        lessonNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberPx);
        lessonNumberView.setTextColor(Color.rgb(125, 125, 125));
        lessonNumberView.setTypeface(FontStyle.REGULAR.loadTypeface(activity));
        int initialLesson = isPrimary
                ? PeriodStore.getFirstLesson(activity)
                : PeriodStore.getLastLesson(activity);
        lessonNumberView.setText(initialLesson + "");

        LayoutParams numParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The label is anchored between the two buttons by their ids, 502 on the left and 501 on
        // the right. It stretches across whatever width the buttons leave free.
        numParams.addRule(RelativeLayout.RIGHT_OF, prevButton.getId());
        numParams.addRule(RelativeLayout.LEFT_OF,  nextButton.getId());
        addView(lessonNumberView, numParams);

        // Button state is read from the label text, so this can only run after the initial value
        // has been set.
        updateButtons();
    }

    /**
     * Disables and hides either navigation button when the current value is at
     * its lower (0) / upper (20) bound, or when the other picker already holds
     * the same value (keeps the first period from passing the last one).
     */
    public void updateButtons() {
        int lesson = Integer.parseInt(lessonNumberView.getText().toString());
        // The previous button is hidden at 0 and the next button at 20, so a value that starts
        // inside 0..20 stays inside it.
        boolean canRetreat = (lesson != 0);
        boolean canAdvance = (lesson != 20);

        // A value equal to the other end of the range stops movement in one direction. For the
        // first period that is the next button; for the last period it is the previous button.
        if (isPrimary) {
            // Cannot push the first period past the last period value
            if (PeriodStore.getLastLesson(activity) == lesson) canAdvance = false;
        } else {
            // Cannot pull the last period before the first period value
            if (PeriodStore.getFirstLesson(activity) == lesson) canRetreat = false;
        }

        // A disabled button is also drawn transparent rather than removed. It keeps its width, so
        // the number stays centred.
        if (canRetreat) {
            prevButton.setEnabled(true);
            prevButton.setTextColor(Color.rgb(200, 200, 200));
        } else {
            prevButton.setEnabled(false);
            prevButton.setTextColor(Color.TRANSPARENT);
        }

        if (canAdvance) {
            nextButton.setEnabled(true);
            nextButton.setTextColor(Color.rgb(200, 200, 200));
        } else {
            nextButton.setEnabled(false);
            nextButton.setTextColor(Color.TRANSPARENT);
        }
    }
}
