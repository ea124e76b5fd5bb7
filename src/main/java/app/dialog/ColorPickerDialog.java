/*
 * Shows a non-cancelable dialog with a title, a 4 by 4 grid of fixed pastel colours, and OK and
 * Cancel buttons for choosing a lesson colour. The constructor stores the edit dialog and the
 * starting colour, then builds ColorGridLayout. ColorGridLayout sets cellSize and cellMargin from
 * the screen height before any cell is made by createColorButton. Tapping a cell moves the check
 * mark to it and records its colour. OK closes the dialog and hands that colour to
 * LessonEditDialog.setSelectedColor, while Cancel closes it with no callback.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import app.ui.widgets.FontStyle;

public class ColorPickerDialog extends Dialog {

	private LessonEditDialog lessonEditDialog;
	private MainActivity activity;
	/**
	 * The one cell showing the check mark; it stays null until a cell matches the starting colour
	 * or is tapped.
	 */
	private Button selectedButton;
	
	/**
	 * Starts as the constructor's colour and is overwritten on each tap; confirmSelection reports
	 * its value.
	 */
	private int selectedColor;
	/**
	 * Set by ColorGridLayout from the screen height and read by createColorButton, so both are
	 * zero until the grid constructor runs.
	 */
	private int cellSize;
	private int cellMargin;

	// The 16 pastel colors.
	private final int COLORS[] = { Color.parseColor("#EAEAEA"), Color.parseColor("#B9D4E5"), Color.parseColor("#F5E6E3"), Color.parseColor("#BFD8D5"),
			Color.parseColor("#D5E8E4"), Color.parseColor("#E2ECD1"), Color.parseColor("#EDDDE0"), Color.parseColor("#D7DFAC"),
			Color.parseColor("#CFDDE8"), Color.parseColor("#F3E0B6"), Color.parseColor("#EBD5C7"), Color.parseColor("#CEC7BD"),
			Color.parseColor("#FCF9CC"), Color.parseColor("#E4C8D6"), Color.parseColor("#EEE0C3"), Color.parseColor("#CED6E3") };

	public ColorPickerDialog(MainActivity activity, LessonEditDialog lessonEditDialog, int selectedColor) {
		super(activity);

		this.activity = activity;
		this.lessonEditDialog = lessonEditDialog;
		this.selectedColor = selectedColor;

		// Window features must be requested before setContentView adds content, which is why this
		// comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		this.setCancelable(false);

		// The whole grid, including every button and its listener, is built here in the
		// constructor.
		setContentView(new ColorGridLayout(this.activity));
	}

	// Dynamically creates a color button.
	private Button createColorButton(final int color) {
		final Button button = new Button(activity);
		final GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadii(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 });
		drawable.setColor(color);
		drawable.setStroke(3, Color.rgb(125, 125, 125));
		button.setBackgroundDrawable(drawable);
		button.setTextColor(Color.rgb(75, 75, 75));
		// The check mark text is 40% of the cell side.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.4f);
		button.setTypeface(FontStyle.REGULAR.loadTypeface(activity));
		button.setPadding(0, 0, 0, 0);
		button.setWidth(cellSize);
		button.setHeight(cellSize);

		// If the starting colour is not in COLORS, no cell is checked when the dialog opens.
		if(color == selectedColor) {
			selectedButton = button;
			button.setText("✓");
		}

		// Each cell fills its row share with weight 0.25, so the four cells in a row get equal
		// width; the height is the cell plus both margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, cellSize + cellMargin * 2);
		params.weight = 0.25f;
		params.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
		button.setLayoutParams(params);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The null check covers the first tap when no cell started checked.
				if(selectedButton != null) {
					selectedButton.setText("");
				}
				selectedButton = button;
				selectedButton.setText("✓");
				
				// Set the new color.
				selectedColor = color;
			}
		});

		return button;
	}

	/**
	 * Cancel path: the edit dialog is not called, so its colour is unchanged.
	 */
	private void close() {
		this.cancel();
	}

	/**
	 * The dialog is cancelled first, and the colour kept in selectedColor is then passed back.
	 */
	private void confirmSelection() {
		this.cancel();
		// Update the "edit" dialog with the new color
		lessonEditDialog.setSelectedColor(selectedColor);
	}

	/**
	 * An inner class, so it writes the outer cellSize and cellMargin fields that createColorButton
	 * needs.
	 */
	private class ColorGridLayout extends RelativeLayout {
		public ColorGridLayout(final MainActivity activity) {
			super(activity);

			final int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

			// For a 1920 px tall screen, cellSize is 134 px and cellMargin is 19 px.
			cellSize = (int) (screenHeight * 0.07); // 7% of screen height for each cell
			cellMargin = (int) (screenHeight * 0.01);

			// Title
			TextView titleLabel = new TextView(activity);
			titleLabel.setBackgroundColor(Color.rgb(234, 234, 234));
			// Ids 1, 10, 20, 30 and 40 are the BELOW anchors that stack the title and the four
			// rows; they must stay distinct within this layout.
			titleLabel.setId(1);
			titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.45f);
			titleLabel.setTextColor(Color.rgb(50, 50, 50));
			titleLabel.setGravity(Gravity.CENTER);
			final int ctrlPadding = cellSize / 4;
			titleLabel.setPadding(ctrlPadding, 0, ctrlPadding, 0);
			titleLabel.setText(R.string.lbl_color_select);
			addView(titleLabel, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, cellSize));

			// First row of color buttons
			final LinearLayout subview1 = new LinearLayout(activity);
			subview1.setId(10);
			subview1.setOrientation(LinearLayout.HORIZONTAL);
			subview1.setBackgroundColor(Color.rgb(234, 234, 234));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, titleLabel.getId());
			addView(subview1, params);

			// The rows take COLORS indices 0-3, 4-7, 8-11 and 12-15.
			for(int i = 0; i < 4; i++) {
				subview1.addView(createColorButton(COLORS[i]));
			}

			// Second row of color buttons.
			final LinearLayout subview2 = new LinearLayout(activity);
			subview2.setId(20);
			subview2.setOrientation(LinearLayout.HORIZONTAL);
			subview2.setBackgroundColor(Color.rgb(234, 234, 234));

			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, subview1.getId());
			addView(subview2, params);

			for(int i = 4; i < 8; i++) {
				subview2.addView(createColorButton(COLORS[i]));
			}
			
			// Third row of color buttons.
			final LinearLayout subview3 = new LinearLayout(activity);
			subview3.setId(30);
			subview3.setOrientation(LinearLayout.HORIZONTAL);
			subview3.setBackgroundColor(Color.rgb(234, 234, 234));

			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, subview2.getId());
			addView(subview3, params);

			for(int i = 8; i < 12; i++) {
				subview3.addView(createColorButton(COLORS[i]));
			}
			
			// Fourth row of color buttons.
			final LinearLayout subview4 = new LinearLayout(activity);
			subview4.setId(40);
			subview4.setOrientation(LinearLayout.HORIZONTAL);
			subview4.setBackgroundColor(Color.rgb(234, 234, 234));

			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, subview3.getId());
			addView(subview4, params);

			for(int i = 12; i < 16; i++) {
				subview4.addView(createColorButton(COLORS[i]));
			}
			
			// Control buttons (ok and cancel).
			final int controlButtonHeight = (int) (cellSize * 1.1);
			final LinearLayout btnHolder = new LinearLayout(activity);
			btnHolder.setOrientation(LinearLayout.HORIZONTAL);
			final RelativeLayout.LayoutParams btnHolderParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, controlButtonHeight);
			// The button row sits under the fourth colour row; it has no id because nothing
			// anchors to it.
			btnHolderParams.addRule(RelativeLayout.BELOW, subview4.getId());
			addView(btnHolder, btnHolderParams);

			Button okButton = new Button(activity);
			okButton.setBackgroundColor(Color.rgb(234, 234, 234));
			okButton.setTextColor(Color.rgb(50, 50, 50));
			okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.4f);
			okButton.setText(R.string.btn_ok);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirmSelection();
				}
			});

			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, controlButtonHeight);
			btnParams.weight = 0.5f;
			btnHolder.addView(okButton, btnParams);

			Button cancelButton = new Button(activity);
			cancelButton.setBackgroundColor(Color.rgb(234, 234, 234));
			cancelButton.setTextColor(Color.rgb(50, 50, 50));
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.4f);
			cancelButton.setText(R.string.btn_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					close();
				}
			});

			LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, controlButtonHeight);
			cancelParams.weight = 0.5f;
			btnHolder.addView(cancelButton, cancelParams);
		}
	}
}
