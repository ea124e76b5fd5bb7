/*
 * Shows a centred, title-less, cancelable dialog whose content is built in code: a title strip on
 * top and, below it, a grey horizontal strip split between an import button and an export button.
 * Tapping either button cancels the dialog, then passes the activity to BackupHelper to open a
 * file picker or export data. The inner layout reads the outer activity field for its sizes, so
 * that field must be set before the layout is built.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import app.timetable.BackupHelper;

/**
 * Компонентный диалог импорта / экспорта данных
 */

public class BackupDialog extends Dialog
{
    /** link to activity */
    private MainActivity activity;

    /**
     * Стандартный конструктор с отменой заголовка
     */
    public BackupDialog(MainActivity activity)
    {
        super(activity);

        // Must be assigned before setContentView builds BackupLayout, whose field initializers
        // read this outer field to compute btn_size and pdd.
        this.activity = activity;

        // Android requires window features to be requested before any content is set, so this call
        // has to precede setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        setCancelable(true);
        setContentView(new BackupLayout(activity));
    }

    /**
     * Разметка диалога
     */
    private class BackupLayout extends RelativeLayout
    {
        /** размер кнопки */
        private int btn_size = (int)(110 * activity.getResources().getDisplayMetrics().density);
        /** размер отступов */
        private int pdd=(int)(15*activity.getResources().getDisplayMetrics().density);

        /**
         * Field initializers run after super(activity) and before this body. For example, density
         * 2.0 gives btn_size 220 px and pdd 30 px.
         */
        public BackupLayout(final MainActivity activity)
        {
            super(activity);

            // *** Заголовок ***
            int tv_height = (int)(0.05 * activity.getResources().getDisplayMetrics().heightPixels);
            String tv_text = activity.getString(R.string.dlg_backup_title);
            // The title height is 5% of the screen height, so a 1920 px screen gives a 96 px
            // strip.
            AutoSizeTextView tv=new AutoSizeTextView(activity, tv_height, tv_text);
            // A fixed id lets the button strip's BELOW rule refer to the title.
            tv.setId(30001);
            RelativeLayout.LayoutParams tv_lp=new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    tv_height);
            tv_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(tv, tv_lp);

            // *** Слой для кнопок ***
            LinearLayout ll=new LinearLayout(activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setId(30002);
            ll.setBackgroundColor(Color.rgb(234, 234, 234));
            RelativeLayout.LayoutParams ll_lp=new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    btn_size);
            // This rule places the button strip directly under the title, so the dialog stacks the
            // title and then a row btn_size high.
            ll_lp.addRule(RelativeLayout.BELOW, tv.getId());
            addView(ll, ll_lp);

            // *** Кнопка импорта ***
            RelativeLayout rl_import=new RelativeLayout(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    btn_size);
            // Both halves get weight 0.5, so they share the strip's width equally.
            lp.weight=0.5f;
            ll.addView(rl_import, lp);

            ImageView iv_import=new ImageView(activity);
            iv_import.setId(30003);
            iv_import.setPadding(pdd, pdd, pdd, pdd);
            // FIT_XY stretches the icon to fill the btn_size square inside the pdd padding on
            // every side.
            iv_import.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_import.setImageResource(R.mipmap.btn_import);
            RelativeLayout.LayoutParams iv_lp=new RelativeLayout.LayoutParams(btn_size, btn_size);
            // Centring keeps each square icon in the middle of its half, whatever the dialog
            // width.
            iv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl_import.addView(iv_import, iv_lp);

            // *** Кнопка экспорта ***
            RelativeLayout rl_export=new RelativeLayout(activity);
            rl_export.setId(30004);
            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    btn_size);
            lp.weight=0.5f;
            ll.addView(rl_export, lp);

            ImageView iv_export=new ImageView(activity);
            iv_export.setId(30005);
            iv_export.setPadding(pdd, pdd, pdd, pdd);
            iv_export.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_export.setImageResource(R.mipmap.btn_export);
            iv_lp=new RelativeLayout.LayoutParams(btn_size, btn_size);
            iv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl_export.addView(iv_export, iv_lp);

            // *** Настройка событий кнопок ***
            rl_import.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Cancelling first takes the dialog off screen before the picker opens.
                    BackupDialog.this.cancel();
                    BackupHelper.openFilePicker(activity);
                }
            });
            rl_export.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    BackupDialog.this.cancel();
                    // The export button follows the same order, closing the dialog and then
                    // passing the activity to BackupHelper.
                    BackupHelper.exportData(activity);
                }
            });
        }
    }
}
