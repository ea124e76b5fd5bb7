/*
 * Builds a grey detail panel of five stacked rows, one each for a lesson's subject, type, room,
 * teacher and notes, plus delete and edit buttons in a narrow right column. Each row is a grey
 * label beside a darker value. All sizes come from the screen's pixel size when the panel is
 * constructed. One font size, measured once against the longest label, is shared by every label,
 * value and button. bindDetails fills the values from a Lesson and hides each row whose field is
 * an empty string, and the two buttons only forward to the activity.
 */
package app.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import app.timetable.Lesson;

public class LessonDetailView extends RelativeLayout
{
    /**
     * The owning activity, used for resources and as the target of the delete and edit actions.
     */
    private MainActivity activity;
    /**
     * Each row pairs a label with fixed text and a value that bindDetails fills; both halves of a
     * row are always shown or hidden together.
     */
    private TextView labelSubject, valueSubject;
    private TextView labelType, valueType;
    private TextView labelTeacher, valueTeacher;
    private TextView labelRoom, valueRoom;
    private TextView labelNotes, valueNotes;

    //-------------------------------------------------------------------------

    public LessonDetailView(MainActivity activity)
    {
        super(activity);

        this.activity = activity;

        // Background.
        this.setBackgroundColor(Color.rgb(211, 211, 211));

        // View properties.
        int screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        // One row is 4.5% of the screen height and the left text inset is half a row; e.g. a 1920
        // px high screen gives 86 px rows (86.4 truncated) and a 43 px inset.
        int entryHeight = (int) (screenHeight * 0.045);
        int distFromLeft = entryHeight / 2;
        // The label, value and button columns take 25%, 65% and 10% of the screen width, which
        // together fill it; at 1080 px they are 270, 702 and 108 px.
        int labelWidth = (int) (this.activity.getResources().getDisplayMetrics().widthPixels * 0.25);
        int valueWidth = (int) (this.activity.getResources().getDisplayMetrics().widthPixels * 0.65);
        int buttonWidth = (int) (this.activity.getResources().getDisplayMetrics().widthPixels * 0.1);
        // The font must keep the longest label on one line within 70% of a row's height and within
        // the label column minus its left padding; with the numbers above, that is under 60.48 px
        // high and 227 px wide.
        float fontSize = measureTextSize(activity, this.getLargestString(this.activity), entryHeight * 0.7f, labelWidth - distFromLeft);

        //* LABEL AND VALUE FOR SUBJECT

        // Label for subject.
        labelSubject = new TextView(activity);
        // Ids 401 to 412 let the RIGHT_OF and BELOW rules further down name these views, so they
        // must stay unique within this layout.
        labelSubject.setId(401);
        labelSubject.setMaxLines(1);
        labelSubject.setSingleLine();
        labelSubject.setText(this.activity.getString(R.string.lbl_subject));
        labelSubject.setTextColor(Color.rgb(100, 100, 100));
        labelSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        labelSubject.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        labelSubject.setPadding(distFromLeft, 0, 0, 0);
        labelSubject.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The first label is pinned to the top left corner, and every later row hangs below it.
        LayoutParams layoutParams = new LayoutParams(labelWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(labelSubject, layoutParams);

        // Value for subject.
        valueSubject = new TextView(activity);
        valueSubject.setId(402);
        valueSubject.setMaxLines(1);
        valueSubject.setSingleLine();
        valueSubject.setTextColor(Color.rgb(50, 50, 50));
        valueSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        valueSubject.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        valueSubject.setPadding(distFromLeft, 0, 0, 0);
        valueSubject.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layoutParams = new LayoutParams(valueWidth, entryHeight);
        // Each value sits right of its own label and below the value of the row above, so labels
        // and values form two aligned columns.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, labelSubject.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(valueSubject, layoutParams);

        //* LABEL AND VALUE FOR TYPE

        // Label for type.
        labelType = new TextView(activity);
        labelType.setId(403);
        labelType.setMaxLines(1);
        labelType.setSingleLine();
        labelType.setText(this.activity.getString(R.string.lbl_type));
        labelType.setTextColor(Color.rgb(100, 100, 100));
        labelType.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        labelType.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        labelType.setPadding(distFromLeft, 0, 0, 0);
        labelType.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Labels chain downward through BELOW rules in the order subject, type, room, teacher,
        // notes, and values chain the same way; reordering rows means changing both chains.
        layoutParams = new LayoutParams(labelWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.BELOW, labelSubject.getId());
        this.addView(labelType, layoutParams);

        // Value for type.
        valueType = new TextView(activity);
        valueType.setId(404);
        valueType.setMaxLines(1);
        valueType.setSingleLine();
        valueType.setTextColor(Color.rgb(50, 50, 50));
        valueType.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        valueType.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        valueType.setPadding(distFromLeft, 0, 0, 0);
        valueType.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layoutParams = new LayoutParams(valueWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, labelType.getId());
        layoutParams.addRule(RelativeLayout.BELOW, valueSubject.getId());
        this.addView(valueType, layoutParams);

        //* LABEL AND VALUE FOR ROOM

        // Label for room.
        labelRoom = new TextView(activity);
        labelRoom.setId(405);
        labelRoom.setMaxLines(1);
        labelRoom.setSingleLine();
        labelRoom.setText(this.activity.getString(R.string.lbl_room));
        labelRoom.setTextColor(Color.rgb(100, 100, 100));
        labelRoom.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        labelRoom.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        labelRoom.setPadding(distFromLeft, 0, 0, 0);
        labelRoom.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layoutParams = new LayoutParams(labelWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.BELOW, labelType.getId());
        this.addView(labelRoom, layoutParams);

        // Value for room.
        valueRoom = new TextView(activity);
        valueRoom.setId(406);
        valueRoom.setMaxLines(1);
        valueRoom.setSingleLine();
        valueRoom.setTextColor(Color.rgb(50, 50, 50));
        valueRoom.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        valueRoom.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        valueRoom.setPadding(distFromLeft, 0, 0, 0);
        valueRoom.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layoutParams = new LayoutParams(valueWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, labelRoom.getId());
        layoutParams.addRule(RelativeLayout.BELOW, valueType.getId());
        this.addView(valueRoom, layoutParams);

        //* LABEL AND VALUE FOR TEACHER

        // Label for teacher.
        labelTeacher = new TextView(activity);
        labelTeacher.setId(407);
        labelTeacher.setMaxLines(1);
        labelTeacher.setSingleLine();
        labelTeacher.setText(this.activity.getString(R.string.lbl_teacher));
        labelTeacher.setTextColor(Color.rgb(100, 100, 100));
        labelTeacher.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        labelTeacher.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        labelTeacher.setPadding(distFromLeft, 0, 0, 0);
        labelTeacher.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layoutParams = new LayoutParams(labelWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.BELOW, labelRoom.getId());
        this.addView(labelTeacher, layoutParams);

        // Value for teacher.
        valueTeacher = new TextView(activity);
        valueTeacher.setId(408);
        valueTeacher.setMaxLines(1);
        valueTeacher.setSingleLine();
        valueTeacher.setTextColor(Color.rgb(50, 50, 50));
        valueTeacher.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        valueTeacher.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        valueTeacher.setPadding(distFromLeft, 0, 0, 0);
        valueTeacher.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layoutParams = new LayoutParams(valueWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, labelTeacher.getId());
        layoutParams.addRule(RelativeLayout.BELOW, valueRoom.getId());
        this.addView(valueTeacher, layoutParams);

        //* LABEL AND VALUE FOR NOTES

        // Label for notes.
        labelNotes = new TextView(activity);
        labelNotes.setId(409);
        labelNotes.setMaxLines(1);
        labelNotes.setSingleLine();
        labelNotes.setText(this.activity.getString(R.string.lbl_notes));
        labelNotes.setTextColor(Color.rgb(100, 100, 100));
        labelNotes.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        labelNotes.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        labelNotes.setPadding(distFromLeft, 0, 0, 0);
        labelNotes.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layoutParams = new LayoutParams(labelWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.BELOW, labelTeacher.getId());
        this.addView(labelNotes, layoutParams);

        // Value for notes.
        valueNotes = new TextView(activity);
        valueNotes.setId(410);
        valueNotes.setMaxLines(1);
        valueNotes.setSingleLine();
        valueNotes.setTextColor(Color.rgb(50, 50, 50));
        valueNotes.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        valueNotes.setTypeface(FontStyle.REGULAR.loadTypeface(this.activity));
        valueNotes.setPadding(distFromLeft, 0, 0, 0);
        valueNotes.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        layoutParams = new LayoutParams(valueWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, labelNotes.getId());
        layoutParams.addRule(RelativeLayout.BELOW, valueTeacher.getId());
        this.addView(valueNotes, layoutParams);

        // Delete button.

        Button buttonDelete = new Button(activity);
        buttonDelete.setId(411);
        // The button background matches the panel grey, so only the text character stands out.
        buttonDelete.setBackgroundColor(Color.rgb(211, 211, 211));
        buttonDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        buttonDelete.setPadding(0, 0, 0, 0);
        buttonDelete.setGravity(Gravity.CENTER);
        buttonDelete.setTextColor(Color.rgb(100, 100, 100));
        buttonDelete.setText("\u2715");
        buttonDelete.setWidth(buttonWidth);
        buttonDelete.setHeight(entryHeight);

        // Delete takes the top of the right column, beside the subject row, and edit is placed
        // below it, beside the type row.
        layoutParams = new LayoutParams(buttonWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(buttonDelete, layoutParams);
        buttonDelete.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteLesson();
            }
        });

        // Edit button.

        Button buttonEdit = new Button(activity);
        buttonEdit.setId(412);
        buttonEdit.setBackgroundColor(Color.rgb(211, 211, 211));
        buttonEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        buttonEdit.setPadding(0, 0, 0, 0);
        buttonEdit.setGravity(Gravity.CENTER);
        buttonEdit.setTextColor(Color.rgb(100, 100, 100));
        buttonEdit.setText("\u270e");
        buttonEdit.setWidth(buttonWidth);
        buttonEdit.setHeight(entryHeight);

        layoutParams = new LayoutParams(buttonWidth, entryHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, buttonDelete.getId());
        this.addView(buttonEdit, layoutParams);
        buttonEdit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editLesson();
            }
        });
    }

    //-------------------------------------------------------------------------

    /**
     * Get the largest string from the TextView labels.
     *
     * @param context context used to look up the label strings
     * @return the longest label
     */
    private String getLargestString(Context context)
    {
        // Label strings are read from resources, so the longest one is chosen for the current
        // language.
        String subject = context.getString(R.string.lbl_subject);
        String classType = context.getString(R.string.lbl_type);
        String room = context.getString(R.string.lbl_room);
        String teacher = context.getString(R.string.lbl_teacher);
        String note = context.getString(R.string.lbl_notes);

        String largest;

        // Labels are compared by character count only, and a tie keeps the earlier label because
        // each test needs a strictly longer string; e.g. lengths 7, 4, 4, 7, 5 return the subject
        // label.
        if (classType.length() > subject.length())
        {
            largest = classType;
        }
        else
        {
            largest = subject;
        }

        if (room.length() > largest.length())
        {
            largest = room;
        }

        if (teacher.length() > largest.length())
        {
            largest = teacher;
        }

        if (note.length() > largest.length())
        {
            largest = note;
        }

        return largest;
    }

    /**
     * Grows the text size in steps of 0.1 while the text still fits the given height and width.
     *
     * @param context context used to load the typeface
     * @param text text to measure
     * @param height maximum line height
     * @param width maximum text width
     * @return the resulting text size
     */
    private float measureTextSize(Context context, String text, float height, float width)
    {
        // Starting at size 1 means the result is 1 when even that size does not fit, so the
        // returned size is always positive.
        float textSize = 1;
        float fitting = textSize;

        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(FontStyle.REGULAR.loadTypeface(context));

        // The loop ends because the line height grows with the text size, even for an empty
        // string, until one of the limits is reached.
        while (true)
        {
            // The fit check uses the size applied on the previous pass, which is textSize, so the
            // return value is the last size proven to fit.
            if ((textPaint.measureText(text) < width) && ((textPaint.descent() - textPaint.ascent()) < height))
            {
                fitting = textSize;
                // Repeatedly adding 0.1 to a float accumulates rounding, so sizes are only close
                // to multiples of 0.1; e.g. if the first failing size is about 20.1, the result is
                // about 20.0, after roughly 190 passes.
                textSize += 0.1;
                textPaint.setTextSize(textSize);
            }
            else
            {
                break;
            }
        }

        return fitting;
    }

    //-------------------------------------------------------------------------

    /**
     * Forwards the delete action to the activity.
     */
    private void deleteLesson()
    {
        // The activity decides which lesson is deleted, since this view keeps no reference to the
        // bound lesson.
        this.activity.deleteLesson();
    }

    /**
     * Forwards the edit action to the activity.
     */
    private void editLesson()
    {
        // As with delete, the activity supplies the lesson to edit.
        this.activity.editLesson();
    }

    /**
     * Displays the selected lesson data within the detail view.
     *
     * @param lessonObj lesson to show
     */
    public void bindDetails(Lesson lessonObj)
    {
        // Comparing against the empty-string literal means a null field does not throw and is not
        // treated as empty, so a null field takes the visible branch.
        if ("".equals(lessonObj.subject))
        {
            // GONE rather than INVISIBLE frees the row's height, and RelativeLayout resolves a
            // BELOW rule that names a gone view through that view's own BELOW anchor, so later
            // rows move up to close the gap.
            this.labelSubject.setVisibility(View.GONE);
            this.valueSubject.setVisibility(View.GONE);
            // The value is cleared while hidden, so text from a previously bound lesson cannot
            // stay in the hidden view.
            this.valueSubject.setText("");
        }
        else
        {
            this.labelSubject.setVisibility(View.VISIBLE);
            this.valueSubject.setVisibility(View.VISIBLE);
            this.valueSubject.setText(lessonObj.subject);
        }

        // The remaining fields follow the same pattern, and each block touches only its own row,
        // so their order does not matter.
        if ("".equals(lessonObj.type))
        {
            this.labelType.setVisibility(View.GONE);
            this.valueType.setVisibility(View.GONE);
            this.valueType.setText("");
        }
        else
        {
            this.labelType.setVisibility(View.VISIBLE);
            this.valueType.setVisibility(View.VISIBLE);
            this.valueType.setText(lessonObj.type);
        }

        if ("".equals(lessonObj.room))
        {
            this.labelRoom.setVisibility(View.GONE);
            this.valueRoom.setVisibility(View.GONE);
            this.valueRoom.setText("");
        }
        else
        {
            this.labelRoom.setVisibility(View.VISIBLE);
            this.valueRoom.setVisibility(View.VISIBLE);
            this.valueRoom.setText(lessonObj.room);
        }

        if ("".equals(lessonObj.teacher))
        {
            this.labelTeacher.setVisibility(View.GONE);
            this.valueTeacher.setVisibility(View.GONE);
            this.valueTeacher.setText("");
        }
        else
        {
            this.labelTeacher.setVisibility(View.VISIBLE);
            this.valueTeacher.setVisibility(View.VISIBLE);
            this.valueTeacher.setText(lessonObj.teacher);
        }

        if ("".equals(lessonObj.notes))
        {
            this.labelNotes.setVisibility(View.GONE);
            this.valueNotes.setVisibility(View.GONE);
            this.valueNotes.setText("");
        }
        else
        {
            this.labelNotes.setVisibility(View.VISIBLE);
            this.valueNotes.setVisibility(View.VISIBLE);
            this.valueNotes.setText(lessonObj.notes);
        }
    }
}
