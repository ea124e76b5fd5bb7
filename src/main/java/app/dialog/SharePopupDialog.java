/*
 * Shows a small centred menu with a title and two rows, rate and share, built in code around a
 * ListView. MenuListView creates the MenuAdapter, which serves labels and icons from two
 * index-aligned lists, and its click handler chooses the action by row position. Row 0 opens the
 * app's store listing, trying the market scheme first and falling back to the web page. Row 1
 * sends the listing link as plain text through a chooser. Every click ends by dismissing the
 * dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import java.util.ArrayList;

import app.ui.widgets.FontStyle;

public class SharePopupDialog extends Dialog {
    private MainActivity activity;
    /**
     * Assigned in MenuListView's constructor, which runs during setContentView in this class's
     * constructor.
     */
    private MenuAdapter menuAdapter;

    public SharePopupDialog(MainActivity activity) {
        super(activity);
        // The title feature must be removed before setContentView adds content, so this order is
        // required.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        this.activity = activity;
        this.setCancelable(true);
        this.setContentView(new PopupLayout(activity));
    }

    private class PopupLayout extends RelativeLayout {
        public PopupLayout(MainActivity activity) {
            super(activity);
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int titleHeight = (int) (dm.heightPixels * 0.05);
            String title = activity.getString(R.string.dlg_popup_title);
            AutoSizeTextView txtTitle = new AutoSizeTextView(activity, titleHeight, title);
            txtTitle.setId(1);

            LayoutParams headerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, titleHeight);
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.addView(txtTitle, headerParams);

            // The list sits below the title at WRAP_CONTENT height; getView paints each row white
            // over the list's grey background.
            ListView menu = new MenuListView(activity);
            menu.setId(2);
            menu.setBackgroundColor(Color.rgb(234, 234, 234));

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, txtTitle.getId());
            this.addView(menu, params);
        }
    }

    private class MenuAdapter extends BaseAdapter {
        /**
         * The two lists are parallel: entry i of each describes row i, so any new item must be
         * added to both in the same order. getCount reads labels alone.
         */
        private ArrayList<String> labels;
        private ArrayList<Integer> icons;

        public MenuAdapter(Context ctxt) {
            labels = new ArrayList<String>();
            icons = new ArrayList<Integer>();
            labels.add(ctxt.getResources().getString(R.string.menu_item_rate));
            labels.add(ctxt.getResources().getString(R.string.menu_item_share));
            icons.add(R.mipmap.rate_icon);
            icons.add(R.mipmap.share_icon);
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, matching the position-based dispatch in the click
            // listener.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates popup_list_row only when
            // convertView is null; the null inflation parent is why the lint warning is
            // suppressed. Background, text, font and icon are set on every call because a recycled
            // row may still hold another position's values.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                row = inflater.inflate(R.layout.popup_list_row, null);
            }

            row.setBackgroundColor(Color.WHITE);

            ImageView img = row.findViewById(R.id.imgLeft);

            TextView txt = row.findViewById(R.id.txtLabel);
            txt.setText(labels.get(position));
            txt.setTypeface(FontStyle.REGULAR.loadTypeface(activity));
            img.setBackgroundResource(icons.get(position));

            return row;
        }
    }

    private class MenuListView extends ListView {
        public MenuListView(MainActivity activity) {
            super(activity);
            this.setDivider(this.getResources().getDrawable(R.drawable.divider));
            // setDividerHeight takes pixels, so the divider is one physical pixel tall at any
            // density.
            this.setDividerHeight(1);
            this.setDrawingCacheEnabled(true);
            this.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);

            // Create and bind adapter to fill the list
            menuAdapter = new MenuAdapter(activity);
            this.setAdapter(menuAdapter);
            menuAdapter.notifyDataSetChanged();

            OnItemClickListener clickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Positions follow the adapter's insertion order: 0 is rate and 1 is share.
                    // Any other position only dismisses.
                    if (position == 0) {
                        final String appPackageName = activity.getPackageName();
                        // The market scheme opens a store app if one handles it. Otherwise
                        // startActivity throws ActivityNotFoundException and the web listing for
                        // the same package is opened instead.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + appPackageName)));
                        }
                    } else if (position == 1) {
                        // The shared text is the store web link built from this app's package
                        // name, offered in a chooser titled with the share label.
                        String shareBodyText = "https://play.google.com/store/apps/details?id="
                                + activity.getPackageName();
                        String shareMenuTitle = activity.getResources().getString(
                                R.string.menu_item_share);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                        activity.startActivity(Intent.createChooser(intent, shareMenuTitle));
                    }
                    // Runs after either action or none, so the popup closes after every tap on a
                    // row.
                    SharePopupDialog.this.dismiss();
                }
            };

            this.setOnItemClickListener(clickListener);
        }
    }
}
