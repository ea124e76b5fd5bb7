/*
 * A dark, padding-free layout holding one centered, single-line white label. The label's pixel
 * text size is found by a search so the text fits within 55% of the given control height and 60%
 * of the screen width. setText repeats the search for new text.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.widgets.FontStyle;

public class AutoSizeTextView extends RelativeLayout {

	private TextView label;
	private float maxHeight, maxWidth;

	public AutoSizeTextView(Context context, int controlHeight, String labelText) {
		super(context);

		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.rgb(34, 34, 34));

		label = new TextView(context);

		// Set the maximum height and width of the text.
		maxHeight = controlHeight * 0.55f;
		maxWidth = context.getResources().getDisplayMetrics().widthPixels * 0.6f;

		float fitSize = fitTextSize(labelText, maxHeight, maxWidth);
		
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitSize);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTypeface(FontStyle.REGULAR.loadTypeface(context));
		label.setText(labelText);
		
		label.setSingleLine();
		label.setGravity(Gravity.CENTER);
		this.addView(label, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * Starts at 1 px and grows by 0.1 px while the text is narrower than maxWidth and its line
	 * height, descent minus ascent, is below maxHeight. If 1 px already fails either check, 1 is
	 * returned. With a control height of 0, maxHeight is 0 and the loop never runs.
	 */
	private float fitTextSize(String labelText, float maxHeight, float maxWidth) {
		float result = 1;
		float fitting = result;
		
		Paint paint = new Paint();	
		paint.setTextSize(result);
		paint.setAntiAlias(true);

		// The paint always holds result, so the returned size is the last one that fit.
		while((paint.measureText(labelText) < maxWidth) && paint.descent() - paint.ascent() < maxHeight) {			
			fitting = result;
			// Grow in steps of 0.1.
			result += 0.1;
			paint.setTextSize(result);
		}
		
		return fitting;
	}
	
	public void setText(String text) {
		final float fitSize = fitTextSize(text, maxHeight, maxWidth);
		
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitSize);
		label.setText(text);
		
		this.invalidate();
	}
}
