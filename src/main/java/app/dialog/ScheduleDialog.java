package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravevo.timetable.R;
import com.dravevo.timetable.ui.MainActivity;

import app.timetable.PeriodStore;
import app.ui.widgets.FontStyle;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Компонентный диалог для установки расписания звонков
 */

public class ScheduleDialog extends Dialog
{
    /** link to activity */
    MainActivity activity;

    /** рассчитанные размеры elements */
    private int labelTextSize;
    private int labelWidth;
    private int cellWidth;
    private int cellTextSize;
    private int periodTextSize;
    private int rowHeight;
    private int margin;
    private int dividerHeight;

    /** список ссылок на time cells */
    private ArrayList<TextView> timeViews=new ArrayList<>();

    /** флаг изменения */
    private boolean changed;

    /**
     * Стандартный конструктор с отменой заголовка
     */
    public ScheduleDialog(MainActivity activity)
    {
        super(activity);

        this.activity=activity;

        // Requested before setContentView, which Android requires for window features.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        changed=false;
        // обновление расписания при закрытии, если были изменения
        setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                // Both cancel and dismiss refresh the timetable; after cancel Android also
                // dismisses, so one close with changes can refresh twice.
                if (changed)
                    ScheduleDialog.this.activity.refreshTimetable();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                if (changed)
                    ScheduleDialog.this.activity.refreshTimetable();
            }
        });
        setCancelable(true);
        // The layout fills timeViews and reads the size fields, so it is created last.
        setContentView(new ScheduleLayout(activity));
    }

    /** Разметка schedule dialog */
    private class ScheduleLayout extends RelativeLayout
    {
        public ScheduleLayout(final MainActivity activity)
        {
            super(activity);

            // Расчет размеров elements
            // Высота экрана
            int h=activity.getResources().getDisplayMetrics().heightPixels;
            // dp to pixels
            float density=activity.getResources().getDisplayMetrics().density;
            // высота заголовка
            int header_height=(int)(0.05*h);
            // высота разделителя
            dividerHeight=(int)density;
            // высота строки с расписанием
            rowHeight=(int)(0.066*h);
            // размер шрифта
            labelTextSize=(int)(0.35*rowHeight);
            // ширина label дня
            labelWidth=(int)(1.5*labelTextSize);
            // ширина cell
            cellWidth=labelTextSize;

            // размер шрифта periodTv
            periodTextSize=(int)(0.3*rowHeight);
            // размер шрифта в cells
            cellTextSize=(int)(0.35*rowHeight);

            // Half a row is the side margin; a third of it pads the first and last rows top and
            // bottom.
            margin = rowHeight/2;

            // *** Заголовок ***
            String tv_text = activity.getString(R.string.dlg_schedule_title);
            AutoSizeTextView tv=new AutoSizeTextView(activity, header_height,tv_text);
            tv.setId(1);
            RelativeLayout.LayoutParams tv_lp=new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    header_height);
            tv_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(tv, tv_lp);
            // *** Scroll View с сеткой расписания ***
            ScrollView sv=new ScrollView(activity);
            sv.setId(2);
            sv.setBackgroundColor(Color.rgb(234, 234, 234));
            sv.setHorizontalScrollBarEnabled(false);
            sv.setVerticalScrollBarEnabled(true);
            // высота scroll view
            int timetableheight;
            // кол-во rows
            int qttRows;
            // Example: first lesson 0 and last lesson 5 give 6 rows; first 2 and last 5 give 4.
            // Both branches yield last - first + 1.
            if (PeriodStore.getFirstLesson(activity) == 0)
                qttRows = PeriodStore.getLastLesson(activity) + 1;
            else
                qttRows = PeriodStore.getLastLesson(activity) - PeriodStore.getFirstLesson(activity) + 1;
            // Up to seven rows the list wraps its content; beyond that it is capped at seven rows
            // plus dividers and the top pad, and scrolls.
            if (qttRows <= 7)
                timetableheight = RelativeLayout.LayoutParams.WRAP_CONTENT;
            else
                timetableheight=rowHeight*7+dividerHeight*7+ margin /3;
            RelativeLayout.LayoutParams sv_lp=new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    timetableheight);
            sv_lp.addRule(RelativeLayout.BELOW, tv.getId());
            addView(sv, sv_lp);
            // разметка расписания
            RelativeLayout grid=new RelativeLayout(activity);
            grid.setId(3);
            grid.setBackgroundColor(Color.rgb(234, 234, 234));
            sv.addView(grid,
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            // *** Формирование разметки ***
            // цикл по rows
            for(int k= PeriodStore.getFirstLesson(activity); k<= PeriodStore.getLastLesson(activity); k++)
            {
                // divider
                RelativeLayout divider;

                // Ids are offset per lesson (label 100+k, period cell 200+k, time row 300+k,
                // divider 1000+k), and k+999 is the id of the previous lesson's divider, so rows
                // chain downward. Lesson numbers must stay small enough that these ranges do not
                // overlap.
                TextView label=createLabel(k+100, (k +"" ), k +999);
                grid.addView(label);
                RelativeLayout periodCell=createPeriodCell(k+200, label.getId(), k +999);
                grid.addView(periodCell);
                RelativeLayout time=createTimeRow(k+300, periodCell.getId(), k +999);
                grid.addView(time);

                // divider, если строка не последняя
                if (k!=PeriodStore.getLastLesson(activity)){
                    // The divider takes the label's BELOW rule, so it sits under this lesson's
                    // label; the next lesson's views are placed below the k+999 id, which is this
                    // divider.
                    divider=createDivider(k+1000, label.getId(),false);
                    grid.addView(divider);
                }
            }

            // *** Очистка ***
            TextView clear=new TextView(activity);
            clear.setBackgroundColor(Color.rgb(234, 234, 234));
            clear.setId(9999);
            clear.setTextColor(Color.rgb(35, 35, 35));
            clear.setTypeface(FontStyle.REGULAR.loadTypeface(activity));
            clear.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            clear.setText(R.string.btn_delete);
            clear.setGravity(Gravity.CENTER);
            clear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showClearConfirm();
                }
            });
            tv_lp=new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    rowHeight);
            tv_lp.addRule(RelativeLayout.BELOW, sv.getId());
            addView(clear, tv_lp);
        }
    }

    /**
     * Создание time cell для изменения значений. При нажатии на ячейку вызывается timepicker,
     * который при выборе значения сохраняет его в cell и в хранилище времени.
     * */
    private TextView createTimeCell(int id_tv, int id_rl, final boolean start,
                                    final int lesson, final int period)
    {
        // вычисляем высоту cell (высота строки или, для двух недель, ее половина)
        // в зависимости от настроек
        int time_height;
        // In half-period mode each row holds two periods, so each cell is half a row high.
        if (PeriodStore.isHalfPeriodEnabled(activity))
            time_height=rowHeight/2;
        else
            time_height=rowHeight;

        // разметка
        final TextView tv=new TextView(activity);
        tv.setId(id_tv);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.rgb(35, 35, 35));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
        tv.setTypeface(FontStyle.LIGHT.loadTypeface(activity));
        String time = start ? PeriodStore.getStartTime(activity, lesson, period)
                : PeriodStore.getEndTime(activity, lesson, period);
        // An empty stored time shows as ":" so the cell stays visible and tappable.
        tv.setText("".equals(time) ? ":" : time);

        // event для переключения установки времени
        tv.setOnClickListener(new TimeCellClickListener(this, start, lesson, period, tv));

        // настройка сета
        RelativeLayout.LayoutParams tv_lp=new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                time_height);
        tv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (start)
        {
            tv_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Start cells stretch from the left edge to the dash, end cells from the dash to the
            // right edge, keeping the dash centred.
            tv_lp.addRule(RelativeLayout.LEFT_OF, id_rl);
        }
        else
        {
            tv_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv_lp.addRule(RelativeLayout.RIGHT_OF, id_rl);
        }
        // Period 1 sits at the top of the row and period 2 at the bottom; without half periods the
        // cell fills the whole row, so both rules give the same place.
        tv_lp.addRule(period==1 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv.setLayoutParams(tv_lp);

        return tv;
    }

    /**
     * Обработчик нажатия на time cell: открывает выбор времени с текущим
     * значением ячейки, сохраняет выбранное время и отмечает изменение.
     * */
    class TimeCellClickListener implements View.OnClickListener {
        public TimeCellClickListener(ScheduleDialog dialog, boolean start, int lesson, int period, TextView tv) {
            this.dialog = dialog;
            this.start = start;
            this.lesson = lesson;
            this.period = period;
            this.tv = tv;
        }

        final ScheduleDialog dialog;
        final boolean start;
        final int lesson;
        final int period;
        final TextView tv;

        @Override
        public void onClick(View v) {
            // вычисление отображаемого значения
            int hour, minute;
            String startTime = start ? PeriodStore.getStartTime(dialog.activity, lesson, period)
                    : PeriodStore.getEndTime(dialog.activity, lesson, period);
            // With no stored time the picker opens at the current clock time.
            if ("".equals(startTime))
            {
                Calendar cal = Calendar.getInstance();
                hour=cal.get(Calendar.HOUR_OF_DAY);
                minute=cal.get(Calendar.MINUTE);
            }
            else
            {
                // A stored time is expected as "HH:mm"; any other non-empty form would make
                // parseInt or the index fail.
                String time[] = startTime.split(":");
                hour=Integer.parseInt(time[0]);
                minute=Integer.parseInt(time[1]);
            }
            // создание time picker
            new TimePickerDialog(dialog.activity, new TimeSetListener(this), hour, minute, true).show();
        }

        class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
            final TimeCellClickListener listener;

            TimeSetListener(TimeCellClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
            {
                // время выбрано
                // текст cell
                String timeStr = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" + minute : minute + "");
                listener.tv.setText(timeStr);

                if (listener.start) {
                    PeriodStore.setStartTime(dialog.activity, listener.lesson, listener.period, timeStr);
                } else {
                    PeriodStore.setEndTime(dialog.activity, listener.lesson, listener.period, timeStr);
                }

                // Marks the dialog so that closing it refreshes the timetable.
                listener.dialog.markChanged();
            }
        }
    }

    /**
     * Диалог подтверждения удаления данных
     */
    private void showClearConfirm()
    {
        AlertDialog.Builder ad=new AlertDialog.Builder(activity);
        ad.setCancelable(true);
        ad.setMessage(R.string.msg_are_you_sure);
        ad.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();
            }
        });
        ad.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();

                // очистка сохраненного времени
                for(int k=0; k<=20; k++)
                {
                    PeriodStore.setStartTime(activity, k, 1, "");
                    PeriodStore.setEndTime(activity, k, 1, "");
                    PeriodStore.setStartTime(activity, k, 2, "");
                    PeriodStore.setEndTime(activity, k, 2, "");
                }

                // очистка отображаемых timeviews
                for (TextView tv : timeViews)
                {
                    tv.setText(":");
                }

                // метка изменения
                markChanged();
            }
        });
        ad.show();
    }

    /**
     * Создание dash view
     */
    private TextView createDashView(int id_tv, int period)
    {
        // высота ячейки
        int time_view_height;
        if (PeriodStore.isHalfPeriodEnabled(activity))
            time_view_height=rowHeight/2;
        else
            time_view_height=rowHeight;

        // разметка
        TextView tv=new TextView(activity);

        tv.setId(id_tv);
        tv.setText(" - ");
        tv.setTextColor(Color.rgb(35, 35, 35));
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(FontStyle.LIGHT.loadTypeface(activity));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
        // layout
        final RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, time_view_height);
        tv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_lp.addRule(period==1 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv.setLayoutParams(tv_lp);

        return tv;
    }

    /**
     * Создание label lesson
     */
    private TextView createLabel(int id_label, String text, int id_rl)
    {
        TextView label=new TextView(activity);
        label.setId(id_label);
        label.setTextColor(Color.rgb(35, 35, 35));
        label.setTypeface(FontStyle.REGULAR.loadTypeface(activity));
        label.setSingleLine();
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        label.setText(text);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // layout
        RelativeLayout.LayoutParams label_lp=new RelativeLayout.LayoutParams(labelWidth, rowHeight);
        label_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // отступ слева
        label_lp.leftMargin= margin;

        // отступы сверху и снизу
        int currentLesson=id_label-100;

        // Later lessons hang below the previous row by id; the first lesson gets only a top pad,
        // the last only a bottom pad.
        if (currentLesson>PeriodStore.getFirstLesson(activity))
            label_lp.addRule(RelativeLayout.BELOW, id_rl);
        if (currentLesson==PeriodStore.getFirstLesson(activity))
            label_lp.topMargin=margin/3;
        if (currentLesson==PeriodStore.getLastLesson(activity))
            label_lp.bottomMargin=margin/3;

        label.setLayoutParams(label_lp);

        return label;
    }

    /**
     * Создание divider
     */
    private RelativeLayout createDivider(int id_rl, int id_tv, boolean full_width)
    {
        RelativeLayout divider=new RelativeLayout(activity);
        divider.setId(id_rl);
        divider.setBackgroundResource(R.drawable.divider);

        RelativeLayout.LayoutParams divider_lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dividerHeight);
        divider_lp.addRule(RelativeLayout.BELOW, id_tv);

        if (full_width)
            divider_lp.setMargins(0,0,0, 0);
        else
            divider_lp.setMargins(margin,0, margin, 0);

        divider.setLayoutParams(divider_lp);

        return divider;
    }

    /**
     * Метод для создания cell дня
     */
    private RelativeLayout createPeriodCell(int id_rl, int id_tv, int id_prev)
    {
        // ширина ячейки
        int period_width;
        // Without half periods the period cell has zero width, so the time row starts right after
        // the label.
        if (PeriodStore.isHalfPeriodEnabled(activity))
            period_width=cellWidth;
        else
            period_width=0;

        // разметка
        RelativeLayout cell=new RelativeLayout(activity);

        cell.setId(id_rl);
        RelativeLayout.LayoutParams cell_lp=new RelativeLayout.LayoutParams(period_width,
                rowHeight);
        cell_lp.addRule(RelativeLayout.RIGHT_OF, id_tv);
        // первый элемент - отступ сверху, иначе под предыдущей строкой
        if (id_rl-200==PeriodStore.getFirstLesson(activity))
            cell_lp.topMargin= margin /3;
        else
            cell_lp.addRule(RelativeLayout.BELOW, id_prev);
        cell.setLayoutParams(cell_lp);

        TextView periodTv=new TextView(activity);
        periodTv.setTextColor(Color.rgb(35, 35, 35));
        periodTv.setGravity(Gravity.CENTER);
        periodTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, periodTextSize);
        periodTv.setTypeface(FontStyle.REGULAR.loadTypeface(activity));
        // добавление
        RelativeLayout.LayoutParams periodTv_lp=new RelativeLayout.LayoutParams(period_width, rowHeight/2);
        periodTv_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cell.addView(periodTv, periodTv_lp);

        periodTv=new TextView(activity);
        periodTv.setTextColor(Color.rgb(35, 35, 35));
        periodTv.setGravity(Gravity.CENTER);
        periodTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, periodTextSize);
        periodTv.setTypeface(FontStyle.REGULAR.loadTypeface(activity));
        // добавление
        periodTv_lp=new RelativeLayout.LayoutParams(period_width, rowHeight/2);
        periodTv_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cell.addView(periodTv, periodTv_lp);
        // назначение рабочей недели and добавление разделителя для двух недель
        if (PeriodStore.isHalfPeriodEnabled(activity))
        {
            ((TextView)cell.getChildAt(0)).setText("1");
            ((TextView)cell.getChildAt(1)).setText("2");

            // divider
            RelativeLayout divider=new RelativeLayout(activity);
            divider.setBackgroundResource(R.drawable.divider);
            RelativeLayout.LayoutParams divider_lp=new RelativeLayout.LayoutParams(period_width,
                    dividerHeight);
            divider_lp.addRule(RelativeLayout.CENTER_VERTICAL);
            divider.setLayoutParams(divider_lp);
            cell.addView(divider);
        }
        return cell;
    }

    /**
     * Создание строки времени для дня
     * @param id_rl id самой строки
     * @param id_tv id ячейки дня, рядом с которой создается строка
     * @param id_prev id_rl предыдущей строки
     * @return разметка строки
     */
    private RelativeLayout createTimeRow(int id_rl, int id_tv, int id_prev)
    {
        // номер дня
        int currentLesson=id_rl-300;

        // основной контейнер для dash view and cells
        RelativeLayout time=new RelativeLayout(activity);

        time.setId(id_rl);
        // layout
        RelativeLayout.LayoutParams time_lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        time_lp.addRule(RelativeLayout.RIGHT_OF, id_tv);
        // первая строка - отступ сверху, иначе под предыдущей строкой
        if(currentLesson==PeriodStore.getFirstLesson(activity))
            time_lp.topMargin= margin /3; else time_lp.addRule(RelativeLayout.BELOW, id_prev);
        time_lp.rightMargin= margin;
        time.setLayoutParams(time_lp);

        // ячейки строки
        TextView tv_dash,
                tv_start,
                tv_end;
        // if не две недели
        if (!PeriodStore.isHalfPeriodEnabled(activity))
        {
            //***первый период***
            tv_dash=createDashView(id_rl+1000, 1);
            time.addView(tv_dash);

            tv_start=createTimeCell(id_rl+2000, tv_dash.getId(), true, currentLesson, 1);
            time.addView(tv_start);
            timeViews.add(tv_start);

            tv_end=createTimeCell(id_rl+3000, tv_dash.getId(), false, currentLesson, 1);
            time.addView(tv_end);
            timeViews.add(tv_end);
        }
        // две недели
        else
        {
            // ***первый период***
            // period 1
            tv_dash=createDashView(id_rl+1000, 1);
            time.addView(tv_dash);
            // start time
            tv_start=createTimeCell(id_rl+2000, tv_dash.getId(), true, currentLesson, 1);
            time.addView(tv_start);
            timeViews.add(tv_start);
            // end time
            tv_end=createTimeCell(id_rl+3000, tv_dash.getId(), false, currentLesson, 1);
            time.addView(tv_end);
            timeViews.add(tv_end);

            // divider
            RelativeLayout divider=createDivider(id_rl+4000, tv_dash.getId(), true);
            time.addView(divider);

            // ***second period***
            // period 2
            tv_dash=createDashView(id_rl+5000, 2);
            time.addView(tv_dash);
            // start time
            tv_start=createTimeCell(id_rl+6000, tv_dash.getId(), true, currentLesson, 2);
            time.addView(tv_start);
            timeViews.add(tv_start);
            // end time
            tv_end=createTimeCell(id_rl+7000, tv_dash.getId(), false, currentLesson, 2);
            time.addView(tv_end);
            timeViews.add(tv_end);
        }
        return time;
    }

    /**
     * Отмечает, что данные диалога были изменены
     * */
    public void markChanged()
    {
        changed=true;
    }
}
