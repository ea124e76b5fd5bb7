/*
 * Builds and shows two non-cancelable alert dialogs for MainActivity: one offers to open the
 * publisher's listing in a store app, and the other asks the user to rate this app. Each button is
 * bound by a lambda to a private static handler that takes the activity, the dialog and the button
 * index. Store links try the market: scheme first and fall back to a web URL when no activity can
 * handle it. Every rate-dialog handler finishes the activity, and the rate and never handlers also
 * store the rated flag through PeriodStore.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import app.timetable.PeriodStore;

public class AppDialogs {

	/**
	 * Positive handler of the more-apps dialog. If no app handles the market: URI, startActivity
	 * throws ActivityNotFoundException and the web URL is launched instead. A failure of that
	 * second launch is not caught here.
	 */
	private static void openPublisherPage(final MainActivity activity, DialogInterface dialog, int which) {
		try {
			// Open the Google Play store.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Publisher")));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Example+Publisher")));
		}

		// Reached only when one of the two launches returned normally.
		dialog.dismiss();
	}
	
	private static void dismissOnly(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private static void rateAppAndExit(final MainActivity activity, DialogInterface dialog, int which) {
		try {
			// Stored before any launch, so the flag is kept even when neither store URI can be
			// opened.
			PeriodStore.setRated(activity, true);
			
			final String packageName = activity.getPackageName();
			
			// The inner catch handles a missing market: handler, and the outer catch also swallows
			// a failure of the https fallback.
			try {
				// Open the Google Play store.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException anfe) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			}
		} catch (Exception e) {
			// Eat it.
		}

		// Runs whether or not a store page opened, so choosing rate always closes the activity.
		dialog.dismiss();
		activity.finish();
	}
	
	/**
	 * Rate-later handler: closes the dialog and the activity without writing the rated flag.
	 */
	private static void dismissAndFinish(final MainActivity activity, DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
	
	/**
	 * Rate-never handler: writes the same flag as rating but opens nothing.
	 */
	private static void neverRateAndExit(final MainActivity activity, DialogInterface dialog, int which) {
		PeriodStore.setRated(activity, true);
		dialog.dismiss();
		activity.finish();
	}
	
	/**
	 * Displays a "more apps by this developer" dialog to the user
	 * @param activity
	 *            The calling activity.
	 */
	public static void showMoreAppsDialog(final MainActivity activity) {
		// Below API 22 the builder gets the device default dark theme.
		int theme = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) ? android.R.style.Theme_DeviceDefault_Dialog_Alert : AlertDialog.THEME_DEVICE_DEFAULT_DARK;
		final AlertDialog.Builder moreAppsDialog = new AlertDialog.Builder(activity, theme);
		moreAppsDialog.setTitle(R.string.dlg_moreapps_title);
		moreAppsDialog.setMessage(R.string.dlg_more_apps_msg);
		moreAppsDialog.setPositiveButton(R.string.btn_ok, (dlg, whichButton) -> openPublisherPage(activity, dlg, whichButton));
		moreAppsDialog.setNegativeButton(R.string.btn_cancel, (dlg, whichButton) -> dismissOnly(dlg, whichButton));
		
		// With cancel disabled, back or an outside tap does not close it, so the dialog is closed
		// through its two buttons.
		moreAppsDialog.setCancelable(false);

		moreAppsDialog.create().show();
	}
	
	/**
	 * Displays a rate dialog to the user
	 * 
	 * @param activity
	 *            The calling activity.
	 */
	public static void showRateDialog(final MainActivity activity) {
		int theme = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) ? android.R.style.Theme_DeviceDefault_Dialog_Alert : AlertDialog.THEME_DEVICE_DEFAULT_DARK;
		final AlertDialog.Builder ratingDialog = new AlertDialog.Builder(activity, theme);
		ratingDialog.setTitle(R.string.rate_dlg_title);

		final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

		// Create the control that will host the pre-drawn gfx.
		RelativeLayout ratingLayout = new RelativeLayout(activity);
		ratingLayout.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Set the image size, relative to the screen width!
		int imageWidth = (int)(screenWidth * 0.8);
		// The banner is 80% of screen width with a 0.275 height ratio, so a 1080 px wide screen
		// gives 864 by 237 px.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageWidth, (int)(imageWidth * 0.275));
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView ratingBanner = new ImageView(activity);
		ratingBanner.setBackgroundResource(R.mipmap.rate_dlg);
		ratingBanner.setScaleType(ImageView.ScaleType.FIT_XY);
		
		ratingLayout.addView(ratingBanner, rlp);
		ratingDialog.setView(ratingLayout);

		ratingDialog.setPositiveButton(R.string.btn_rate, (dlg, whichButton) -> rateAppAndExit(activity, dlg, whichButton));

		ratingDialog.setNeutralButton(R.string.btn_rate_later, (dlg, whichButton) -> dismissAndFinish(activity, dlg, whichButton));

		ratingDialog.setNegativeButton(R.string.btn_rate_never, (dlg, whichButton) -> neverRateAndExit(activity, dlg, whichButton));

		// Not cancelable, so the dialog ends through one of the three buttons, and each of their
		// handlers finishes the activity.
		ratingDialog.setCancelable(false);

		ratingDialog.create().show();
	}
}
