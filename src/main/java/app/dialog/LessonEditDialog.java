/*
 * Shows a non-cancelable form for editing one lesson. The constructor builds LessonFormLayout,
 * which sizes every row from the screen height and fills five single-line inputs and a colour
 * swatch from the tile's Lesson. Tapping the swatch opens a ColorPickerDialog seeded with
 * selectedColor, which calls setSelectedColor back on OK. Save trims each field and strips '~'
 * characters. When the subject is not empty, it closes the dialog and passes a new Lesson to
 * MainActivity.saveLesson; an empty subject shows a toast and keeps the form open.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import app.ui.widgets.LessonTile;
import app.timetable.Lesson;

public class LessonEditDialog extends Dialog {

	/**
	 * The tile whose lesson prefills the form; it is read once while the layout is built and is
	 * not written back to.
	 */
	private LessonTile lessonSource;
	private MainActivity activity;

	/**
	 * Assigned by LessonFormLayout and read by save.
	 */
	private EditText subjectInput;
	private EditText typeInput;
	private EditText roomInput;
	private EditText teacherInput;
	private EditText notesInput;

	/**
	 * The swatch rebuilt by setSelectedColor; it exists once the constructor has run.
	 */
	private Button colorButton;
	/**
	 * Starts as the lesson's colour, so saving without opening the picker keeps that colour.
	 */
	private int selectedColor;
	/**
	 * Sizes derived in LessonFormLayout before createInputField reads them.
	 */
	private int textSize;
	private int rowHeight;
	private int margin;
	private int smallMargin;
	private int labelResId;

	public LessonEditDialog(MainActivity activity, LessonTile lessonSource, int labelResId) {
		super(activity);

		this.activity = activity;
		this.lessonSource = lessonSource;
		this.labelResId = labelResId;

		// Must precede setContentView, since window features cannot be requested after content is
		// added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		this.setCancelable(false);

		setContentView(new LessonFormLayout(this.activity));
	}

	/**
	 * Passing the current colour lets the picker check its matching cell.
	 */
	private void showColorPicker() {
		new ColorPickerDialog(activity, this, selectedColor).show();
	}

	// Called from the ColorPickerDialog to update the lesson's color.
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
		final GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
		drawable.setColor(selectedColor);
		// The new swatch gets a 2 px dark border, unlike the 3 px grey border drawn when the form
		// was built.
		drawable.setStroke(2, Color.rgb(50, 50, 50));
		colorButton.setBackgroundDrawable(drawable);
		colorButton.invalidate();
	}

	/**
	 * An inner class, so it writes the outer dialog's sizes and input fields.
	 */
	private class LessonFormLayout extends RelativeLayout {
		public LessonFormLayout(final MainActivity context) {
			super(context);

			// Get the screen height (in px).
			final int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

			// For a 1920 px tall screen, the title is 96 px, a row 105 px, margin 52 px,
			// smallMargin 26 px and the text size 42 px.
			final int titleHeight = (int) (screenHeight * 0.05);

			// Set the row height to 5.5% of the screen height
			rowHeight = (int) (screenHeight * 0.055);
			margin = rowHeight / 2;
			smallMargin = margin / 2;
			textSize = (int) (rowHeight * 0.4);

			final String labelText = context.getString(labelResId);

			// Title
			AutoSizeTextView titleLabel = new AutoSizeTextView(context, titleHeight, labelText);
			// Ids 1 and 2 anchor the title and the content panel; the input ids below are resolved
			// inside that panel, which is a separate parent.
			titleLabel.setId(1);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, titleHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(titleLabel, params);

			// Content subview
			final RelativeLayout subview = new RelativeLayout(context);
			subview.setId(2);
			subview.setBackgroundColor(Color.rgb(234, 234, 234));

			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, titleLabel.getId());
			addView(subview, params);

			// Subject input
			final Lesson lesson = LessonEditDialog.this.lessonSource.getLesson();
			// The arguments are id, line count, length limit, hint and the id to sit below. A
			// value of -1 adds no BELOW rule, so the subject is the top row and each later field
			// chains under the one before.
			subjectInput = createInputField(context, 1, 1, 30, R.string.hint_subject, -1);
			subjectInput.setText(lesson.subject);
			subview.addView(subjectInput);

			typeInput = createInputField(context, 2, 1, 20, R.string.hint_type, subjectInput.getId());
			typeInput.setText(lesson.type);
			subview.addView(typeInput);

			// Room input
			roomInput = createInputField(context, 3, 1, 15, R.string.hint_room, typeInput.getId());
			roomInput.setText(lesson.room);
			subview.addView(roomInput);

			// Teacher input
			teacherInput = createInputField(context, 4, 1, 50, R.string.hint_teacher, roomInput.getId());
			teacherInput.setText(lesson.teacher);
			subview.addView(teacherInput);

			// Notes input
			notesInput = createInputField(context, 6, 1, 150, R.string.hint_notes, teacherInput.getId());
			notesInput.setText(lesson.notes);
			subview.addView(notesInput);

			// Color label
			final TextView label = new TextView(context);
			label.setId(8);
			label.setTextColor(Color.rgb(50, 50, 50));
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			label.setText(R.string.lbl_color);
			label.setPadding(0, 0, 0, 0);

			// The label and the swatch share one row below the notes field: the label fills the
			// width from the left and the swatch is pinned right.
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, rowHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(margin, 0, margin, smallMargin);
			params.addRule(RelativeLayout.BELOW, notesInput.getId());
			subview.addView(label, params);

			// Color control button
			colorButton = new Button(context);
			colorButton.setId(7);
			final GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
			drawable.setColor(lesson.color);
			drawable.setStroke(3, Color.rgb(125, 125, 125));
			colorButton.setBackgroundDrawable(drawable);

			colorButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showColorPicker();
				}
			});

			selectedColor = lesson.color;

			// With a 105 px row, the swatch is 78 px and its top margin is 13 px, about half of
			// the 27 px left over.
			int colorCtrlSize = (int) (rowHeight * 0.75);
			final LayoutParams colorBtnParams = new RelativeLayout.LayoutParams(colorCtrlSize, colorCtrlSize);
			colorBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			colorBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);

			int ctlPadding = (int) (rowHeight * 0.125);
			colorBtnParams.setMargins(margin, ctlPadding, margin, smallMargin);
			colorBtnParams.addRule(RelativeLayout.BELOW, notesInput.getId());

			subview.addView(colorButton, colorBtnParams);

			// Control buttons (ok and cancel).
			final int controlButtonHeight = (int) (rowHeight * 1.1);
			final LinearLayout btnHolder = new LinearLayout(context);
			btnHolder.setOrientation(LinearLayout.HORIZONTAL);
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, controlButtonHeight);
			params.addRule(RelativeLayout.BELOW, subview.getId());
			addView(btnHolder, params);

			Button okButton = new Button(context);
			okButton.setBackgroundColor(Color.rgb(234, 234, 234));
			okButton.setTextColor(Color.rgb(50, 50, 50));
			okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			okButton.setText(R.string.btn_save);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					save();
				}
			});

			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, controlButtonHeight);
			btnParams.weight = 0.5f;
			btnHolder.addView(okButton, btnParams);

			Button cancelButton = new Button(context);
			cancelButton.setBackgroundColor(Color.rgb(234, 234, 234));
			cancelButton.setTextColor(Color.rgb(50, 50, 50));
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			cancelButton.setText(R.string.btn_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeDialog();
				}
			});

			LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, controlButtonHeight);
			cancelParams.weight = 0.5f;
			btnHolder.addView(cancelButton, cancelParams);
		}

		/**
		 * Builds one single-line, bottom-bordered input rowHeight px tall with a typed length
		 * limit; only the field with id 1 gets a top margin.
		 */
		private EditText createInputField(Context context, int id, int lines, int maxChars, int hint, int anchorControlId) {
			final EditText edit = new EditText(context);
			edit.setId(id);
			edit.setMaxLines(lines);
			edit.setLines(1);
			edit.setSingleLine();
			edit.setTextColor(Color.rgb(50, 50, 50));
			edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			edit.setPadding(0, 0, 0, 0);
			// The filter also applies to setText, so a stored value longer than maxChars is shown
			// cut down to that length and saved that way.
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
			edit.setHint(hint);
			edit.setBackgroundResource(R.drawable.borderbottom);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, rowHeight);
			params.setMargins(margin, (id == 1) ? smallMargin : 0, margin, smallMargin);

			// Anchor the control if needed...
			if(anchorControlId != -1) {
				params.addRule(RelativeLayout.BELOW, anchorControlId);
			}

			edit.setLayoutParams(params);
			return edit;
		}

		/**
		 * Closes without touching the lesson or calling the activity.
		 */
		private void closeDialog() {
			LessonEditDialog.this.cancel();
		}

		private void save() {
			// Remove all occurrences of the "~" character.
			final String subject = subjectInput.getText().toString().trim().replace("~", "");
			final String type = typeInput.getText().toString().trim().replace("~", "");
			final String room = roomInput.getText().toString().trim().replace("~", "");
			final String teacher = teacherInput.getText().toString().trim().replace("~", "");
			final String notes = notesInput.getText().toString().trim().replace("~", "");

			// A subject that is empty after stripping fails here, and the dialog stays open for
			// correction.
			if(!"".equals(subject)) {
				// A fresh Lesson is built from the fields; the tile's own Lesson object is not
				// edited here.
				Lesson lesson = new Lesson();

				lesson.subject = subject;
				lesson.teacher = teacher;
				lesson.room = room;
				lesson.type = type;
				lesson.notes = notes;
				lesson.color = selectedColor;

				LessonEditDialog.this.cancel();
				activity.saveLesson(lesson);
			} else {
				Toast toast = Toast.makeText(LessonEditDialog.this.activity, R.string.msg_subj_required, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
 }
