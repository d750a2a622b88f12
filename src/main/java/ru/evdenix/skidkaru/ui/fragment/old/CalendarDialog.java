/*
 * Alert dialog around a date picker. OK reads the picked date, turns it into epoch milliseconds
 * and passes it to the listener given at construction, together with a caller-chosen view id.
 * Cancel just cancels the dialog.
 */
package ru.evdenix.skidkaru.ui.fragment.old;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.List;

import ru.evdenix.skidkaru.R;

// Диалог для даты
public class CalendarDialog extends AlertDialog implements
        DialogInterface.OnClickListener,
        DatePicker.OnDateChangedListener {

    private Context mCtx;

    private DatePicker mDatePicker;

    private OnButtonClickListener mListener;

    private int mIdView;

    /**
     * idView is handed back unchanged in onOk, so one listener can serve several date fields.
     */
    public CalendarDialog(Context context, OnButtonClickListener listener, int idView) {
        super(context);
        mCtx = context;
        mListener = listener;
        mIdView = idView;

        Context context2 = getContext();
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context2).inflate(R.layout.calendar, null);
        setView(view);
        // Both buttons report to this class's onClick, which tells them apart by the which code.
        setButton(BUTTON_POSITIVE, context2.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context2.getString(R.string.cancel), this);

        mDatePicker = (DatePicker)view.findViewById(R.id.datePicker);
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which){

            case BUTTON_NEGATIVE:
                cancel();
                break;
            case BUTTON_POSITIVE:
                // getInstance starts from the current moment and set changes only year, month and
                // day, so the time of day stays the current one. Month is zero-based in both the
                // picker and Calendar, so 0 is January.
                Calendar calendar = Calendar.getInstance();
                calendar.set(mDatePicker.getYear(),
                        mDatePicker.getMonth(),
                        mDatePicker.getDayOfMonth());
                mListener.onOk(calendar.getTimeInMillis(), mIdView);
                break;
        }


    }

    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }

    public interface OnButtonClickListener {
        void onOk(long date, int idView);
    }
}
