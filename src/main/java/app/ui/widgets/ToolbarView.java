/*
 * Builds a grey bar of five equal slots laid out from the right edge leftward: settings, backup,
 * bell schedule, remove and add. Each slot is a RelativeLayout holding one centred icon. Clicking
 * an icon either opens a new dialog for the owning activity or calls the activity's remove or add
 * action. Sizes come from the screen size and density at construction, and the resulting height is
 * published in buttonHeight for other views.
 */
package app.ui.widgets;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import app.dialog.BackupDialog;
import app.dialog.ScheduleDialog;
import app.dialog.SettingsDialog;

public class ToolbarView extends RelativeLayout
{
    /**
     * The owning activity; listeners reach it through ToolbarView.this and pass it to the dialogs
     * or call its actions.
     */
    private MainActivity activity;
    public int buttonHeight;

    //-------------------------------------------------------------------------

    public ToolbarView(MainActivity activity)
    {
        super(activity);

        this.activity = activity;

        this.setPadding(0, 0, 0, 0);

        float density = this.activity.getResources().getDisplayMetrics().density;
        int screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;

        // Integer division; e.g. 1080 px gives five slots of 216 px, while 1082 px leaves 2 px
        // over.
        int barButtonWidth = screenWidth / 5;
        // Height is 6% of the screen height but never below 45 dp; e.g. a 1920 px screen at
        // density 3 gives max(115.2, 135) = 135 px.
        // Exposed so other views can match the toolbar height.
        buttonHeight = (int) Math.max(0.06f * screenHeight, 45 * density);

        int barButtonHeight = buttonHeight;
        // Icons are 64% as wide as the bar is high; at 135 px that is 86 px (86.4 truncated).
        int barButtonIconWidth = (int) (barButtonHeight * 0.64);

        // Background.
        this.setBackgroundColor(Color.rgb(211, 211, 211));

        // Create button for settings.
        RelativeLayout layoutSettings = new RelativeLayout(this.activity);
        // Ids 201 to 210 let each slot be placed LEFT_OF the one before it, so they must stay
        // unique within the bar.
        layoutSettings.setId(201);
        LayoutParams settingsParams = new LayoutParams(barButtonWidth, barButtonHeight);
        // Settings anchors the chain at the right edge, and every other slot is placed relative to
        // it through LEFT_OF.
        settingsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(layoutSettings, settingsParams);

        ImageView imageSettings = new ImageView(this.activity);
        imageSettings.setId(202);
        imageSettings.setScaleType(ImageView.ScaleType.FIT_XY);
        imageSettings.setBackgroundResource(R.mipmap.btn_settings);
        // Minimum and maximum are set to the same values as the layout params below, fixing each
        // icon at the icon width by the full bar height.
        imageSettings.setMinimumWidth(barButtonIconWidth);
        imageSettings.setMaxWidth(barButtonIconWidth);
        imageSettings.setMinimumHeight(barButtonHeight);
        imageSettings.setMaxHeight(barButtonHeight);
        imageSettings.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A new dialog is built on every click.
                new SettingsDialog(ToolbarView.this.activity).show();
            }
        });

        LayoutParams imageSettingsParams = new LayoutParams(barButtonIconWidth, barButtonHeight);
        // Centring leaves equal side margins in the slot; e.g. an 86 px icon in a 216 px slot has
        // 65 px on each side.
        imageSettingsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutSettings.addView(imageSettings, imageSettingsParams);

        //------------------------------------------------------------------

        // Create button for backup.
        RelativeLayout layoutArchive = new RelativeLayout(this.activity);
        layoutArchive.setId(203);
        LayoutParams archiveParams = new LayoutParams(barButtonWidth, barButtonHeight);
        // Backup sits directly left of settings.
        archiveParams.addRule(RelativeLayout.LEFT_OF, layoutSettings.getId());
        addView(layoutArchive, archiveParams);

        ImageView imageArchive = new ImageView(this.activity);
        imageArchive.setId(204);
        imageArchive.setScaleType(ImageView.ScaleType.FIT_XY);
        imageArchive.setBackgroundResource(R.mipmap.btn_backup);
        imageArchive.setMinimumWidth(barButtonIconWidth);
        imageArchive.setMaxWidth(barButtonIconWidth);
        imageArchive.setMinimumHeight(barButtonHeight);
        imageArchive.setMaxHeight(barButtonHeight);
        imageArchive.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new BackupDialog(ToolbarView.this.activity).show();
            }
        });

        LayoutParams imageArchiveParams = new LayoutParams(barButtonIconWidth, barButtonHeight);
        imageArchiveParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutArchive.addView(imageArchive, imageArchiveParams);

        //------------------------------------------------------------------

        // Create button for the bell schedule.
        RelativeLayout layoutPeriod = new RelativeLayout(this.activity);
        layoutPeriod.setId(205);
        LayoutParams periodParams = new LayoutParams(barButtonWidth, barButtonHeight);
        // The bell schedule slot is third from the right.
        periodParams.addRule(RelativeLayout.LEFT_OF, layoutArchive.getId());
        addView(layoutPeriod, periodParams);

        ImageView imagePeriod = new ImageView(this.activity);
        imagePeriod.setId(206);
        imagePeriod.setScaleType(ImageView.ScaleType.FIT_XY);
        imagePeriod.setBackgroundResource(R.mipmap.btn_bell);
        imagePeriod.setMinimumWidth(barButtonIconWidth);
        imagePeriod.setMaxWidth(barButtonIconWidth);
        imagePeriod.setMinimumHeight(barButtonHeight);
        imagePeriod.setMaxHeight(barButtonHeight);
        imagePeriod.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new ScheduleDialog(ToolbarView.this.activity).show();
            }
        });

        LayoutParams imagePeriodParams = new LayoutParams(barButtonIconWidth, barButtonHeight);
        imagePeriodParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutPeriod.addView(imagePeriod, imagePeriodParams);

        //-------------------------------------------------------------------------

        // Create button for lesson removal.
        RelativeLayout layoutRemove = new RelativeLayout(this.activity);
        layoutRemove.setId(207);
        LayoutParams removeParams = new LayoutParams(barButtonWidth, barButtonHeight);
        removeParams.addRule(RelativeLayout.LEFT_OF, layoutPeriod.getId());
        addView(layoutRemove, removeParams);

        ImageView iconDelete = new ImageView(this.activity);
        iconDelete.setId(208);
        iconDelete.setScaleType(ImageView.ScaleType.FIT_XY);
        iconDelete.setBackgroundResource(R.mipmap.btn_remove);
        iconDelete.setMinimumWidth(barButtonIconWidth);
        iconDelete.setMaxWidth(barButtonIconWidth);
        iconDelete.setMinimumHeight(barButtonHeight);
        iconDelete.setMaxHeight(barButtonHeight);
        iconDelete.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Removal goes straight to the activity, with no dialog here.
                ToolbarView.this.activity.removeLessons();
            }
        });

        LayoutParams iconDeleteParams = new LayoutParams(barButtonIconWidth, barButtonHeight);
        iconDeleteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutRemove.addView(iconDelete, iconDeleteParams);

        //------------------------------------------------------------------

        // Create button for lesson addition.
        RelativeLayout layoutAdditions = new RelativeLayout(this.activity);
        layoutAdditions.setId(209);
        LayoutParams additionsParams = new LayoutParams(barButtonWidth, barButtonHeight);
        additionsParams.addRule(RelativeLayout.LEFT_OF, layoutRemove.getId());
        // With both LEFT_OF and ALIGN_PARENT_LEFT, RelativeLayout fixes both edges and ignores the
        // given width. This slot therefore spans from the left edge to the remove slot and absorbs
        // leftover pixels; e.g. at 1082 px it is 218 px wide.
        additionsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(layoutAdditions, additionsParams);

        ImageView imageViewAddition = new ImageView(this.activity);
        imageViewAddition.setId(210);
        imageViewAddition.setScaleType(ImageView.ScaleType.FIT_XY);
        imageViewAddition.setBackgroundResource(R.mipmap.btn_add);
        imageViewAddition.setMinimumWidth(barButtonIconWidth);
        imageViewAddition.setMaxWidth(barButtonIconWidth);
        imageViewAddition.setMinimumHeight(barButtonHeight);
        imageViewAddition.setMaxHeight(barButtonHeight);
        imageViewAddition.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Adding also calls the activity directly.
                ToolbarView.this.activity.addLesson();
            }
        });

        LayoutParams imageViewAdditionParams = new LayoutParams(barButtonIconWidth, barButtonHeight);
        imageViewAdditionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutAdditions.addView(imageViewAddition, imageViewAdditionParams);
    }
}
