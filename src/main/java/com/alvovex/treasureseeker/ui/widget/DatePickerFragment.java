/*
 * Shows a date picker dialog that opens on a stored Calendar, or on today when none is stored, and
 * remembers each picked date so the next showing starts there. Subclasses override onDateSet to
 * receive the choice, and calling super keeps the memory. An anonymous subclass is shown through a
 * Host that forwards the picked date back to it.
 */
package com.alvovex.treasureseeker.ui.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择对话框: 从给定的日期开始 (为null时从今天开始), 选定的日期交给 onDateSet,
 * 子类覆写它取用。
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Calendar calendar;

    public DatePickerFragment() {
    }

    public DatePickerFragment(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar date = calendar != null ? calendar : Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 记下选定的日期, 再次显示时从它开始
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar = Calendar.getInstance();
        // Calendar.set keeps the current time of day. monthOfYear is zero-based as in Calendar, so
        // it passes straight through.
        calendar.set(year, monthOfYear, dayOfMonth);
    }

    /**
     * Android 8 起, 匿名子类 (编辑资料界面的用法) 不能加入 FragmentManager, 由一个 Host 代它显示,
     * 选定的日期交回给它。
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Only anonymous subclasses take the Host path. Host is a named static class, so its own
        // show goes to super and never loops.
        if (getClass().isAnonymousClass()) {
            new Host(calendar, this).show(manager, tag);
        } else {
            super.show(manager, tag);
        }
    }

    public static class Host extends DatePickerFragment {
        private DatePickerFragment picker;

        /**
         * The framework uses this constructor when it recreates the fragment, and then picker is
         * null and nothing is forwarded.
         */
        public Host() {
        }

        /**
         * The Host starts from the same Calendar object as the picker and keeps the picker to pass
         * results on to.
         */
        Host(Calendar calendar, DatePickerFragment picker) {
            super(calendar);
            this.picker = picker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Records the date in the Host first, then forwards it. The anonymous picker stores it
            // only if its own override calls super.
            super.onDateSet(view, year, monthOfYear, dayOfMonth);
            if (picker != null) {
                picker.onDateSet(view, year, monthOfYear, dayOfMonth);
            }
        }
    }
}
