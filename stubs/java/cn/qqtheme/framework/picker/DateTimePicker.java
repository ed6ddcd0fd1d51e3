/*
 * Stand-in for the AndroidPicker library's date and time picker, which no registry here serves: a dialog
 * of number pickers for year, month, day, hour and minute, kept inside the set date and time ranges.
 * The mode, text and divider colours are taken and not used.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.GregorianCalendar;

public class DateTimePicker implements NumberPicker.OnValueChangeListener {

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private final Activity activity;
    private final NumberPicker year, month, day, hour, minute;
    private int[] start = {1970, 1, 1}, end = {2100, 12, 31}, startTime = {0, 0}, endTime = {23, 59};
    private int submitColor, cancelColor, topLineColor;
    private OnYearMonthDayTimePickListener listener;

    public DateTimePicker(Activity activity, int mode) {
        this.activity = activity;
        year = picker();
        month = picker();
        day = picker();
        hour = picker();
        minute = picker();
    }

    private NumberPicker picker() {
        NumberPicker picker = new NumberPicker(activity);
        picker.setOnValueChangedListener(this);
        return picker;
    }

    public void setDateRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    public void setDateRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    public void setTimeRangeStart(int hour, int minute) {
        startTime = new int[]{hour, minute};
    }

    public void setTimeRangeEnd(int hour, int minute) {
        endTime = new int[]{hour, minute};
    }

    public void setSubmitTextColor(int color) {
        submitColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setPressedTextColor(int color) {
    }

    public void setTextColor(int color) {
    }

    public void setDividerColor(int color) {
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    /** Narrows each picker to what the pickers before it allow. */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int y = year.getValue(), h = hour.getValue();
        range(month, y == start[0] ? start[1] : 1, y == end[0] ? end[1] : 12);
        int m = month.getValue();
        int days = new GregorianCalendar(y, m - 1, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        range(day, y == start[0] && m == start[1] ? start[2] : 1, y == end[0] && m == end[1] ? end[2] : days);
        range(minute, h == startTime[0] ? startTime[1] : 0, h == endTime[0] ? endTime[1] : 59);
    }

    private static void range(NumberPicker picker, int min, int max) {
        picker.setMinValue(Math.min(picker.getMinValue(), min));
        picker.setMaxValue(max);
        picker.setMinValue(min);
    }

    public void show() {
        range(year, start[0], end[0]);
        range(hour, startTime[0], endTime[0]);
        onValueChange(year, 0, 0);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        View topLine = new View(activity);
        topLine.setBackgroundColor(topLineColor);
        layout.addView(topLine, LinearLayout.LayoutParams.MATCH_PARENT, 4);
        LinearLayout row = new LinearLayout(activity);
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(row);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onDateTimePicked(String.format("%04d", year.getValue()),
                                    String.format("%02d", month.getValue()), String.format("%02d", day.getValue()),
                                    String.format("%02d", hour.getValue()), String.format("%02d", minute.getValue()));
                        }
                    }
                }).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
    }
}
