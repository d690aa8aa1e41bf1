// Stand-in for the MaterialDateRangePicker library (com.borax12.materialdaterangepicker.date): a date range
// picker shown as a framework DialogFragment. It holds two DatePickers ("From" and "To"), both starting on the
// date given to newInstance; OK hands the chosen range to the OnDateSetListener. With auto highlight on,
// picking a start date moves the end date to it as well.
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DatePickerDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener callBack;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private boolean autoHighlight;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setAutoHighlight(boolean autoHighlight) {
        this.autoHighlight = autoHighlight;
    }

    /**
     * savedInstanceState goes unused. When the system recreates this fragment through the empty
     * constructor, the fields start at 0 and callBack at null. The pickers then lose the dates
     * given to newInstance, and OK calls no listener. The real library restores the chosen dates
     * from its saved state.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final DatePicker end = new DatePicker(context);
        end.updateDate(year, monthOfYear, dayOfMonth);
        final DatePicker start = new DatePicker(context);
        start.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int y, int m, int d) {
                if (autoHighlight) {
                    end.updateDate(y, m, d);
                }
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView fromLabel = new TextView(context);
        fromLabel.setText("From");
        content.addView(fromLabel);
        content.addView(start);
        TextView toLabel = new TextView(context);
        toLabel.setText("To");
        content.addView(toLabel);
        content.addView(end);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);

        return new AlertDialog.Builder(context)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onDateSet(DatePickerDialog.this,
                                    start.getYear(), start.getMonth(), start.getDayOfMonth(),
                                    end.getYear(), end.getMonth(), end.getDayOfMonth());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
