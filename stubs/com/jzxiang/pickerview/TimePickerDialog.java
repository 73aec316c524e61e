/*
 * Builds a bottom-anchored dialog from its Builder's options. It has a bar of cancel, title and
 * sure over five wheels: year, month, day, hour and minute. Changing the year or month rebuilds
 * the day wheel for that month's length. Sure closes the dialog and hands the wheels' time,
 * clamped to the min and max bounds, to the callback.
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jzxiang.pickerview.a.c;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.wheel.WheelView;

import java.util.Calendar;

/**
 * Stand-in for the JZXiang picker's TimePickerDialog (the library is not served by any registry):
 * a dialog at the bottom of the screen with a bar (cancel, title, sure) over wheels of year, month,
 * day, hour and minute. Sure hands the picked time, kept between the given bounds, to the
 * listener; cancel only closes it. The wheels are the first commit's numeric adapter a.c on
 * {@link WheelView}s.
 */
public class TimePickerDialog extends DialogFragment {

    private Builder options = new Builder();
    private WheelView year, month, day, hour, minute;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(options.themeColor);
        TextView cancel = barText(options.cancelString, 0);
        TextView title = barText(options.titleString, 1);
        TextView sure = barText(options.sureString, 0);
        bar.addView(cancel);
        bar.addView(title);
        bar.addView(sure);
        root.addView(bar);

        Calendar min = calendar(options.minMillseconds);
        Calendar current = calendar(clamp(options.currentMillseconds));
        LinearLayout wheels = new LinearLayout(getContext());
        year = wheel(wheels, min.get(Calendar.YEAR), calendar(options.maxMillseconds).get(Calendar.YEAR),
                null, options.yearText, current.get(Calendar.YEAR) - min.get(Calendar.YEAR));
        year.setCyclic(false);
        month = wheel(wheels, 1, 12, "%02d", options.monthText, current.get(Calendar.MONTH));
        day = wheel(wheels, 1, current.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d", options.dayText,
                current.get(Calendar.DAY_OF_MONTH) - 1);
        hour = wheel(wheels, 0, 23, "%02d", options.hourText, current.get(Calendar.HOUR_OF_DAY));
        minute = wheel(wheels, 0, 59, "%02d", options.minuteText, current.get(Calendar.MINUTE));
        WheelView.OnChangedListener daysOfMonth = new WheelView.OnChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldItem, int newItem) {
                int days = picked().getActualMaximum(Calendar.DAY_OF_MONTH);
                int dayItem = day.getCurrentItem();
                day.setViewAdapter(adapter(1, days, "%02d", options.dayText));
                day.setCurrentItem(dayItem);
            }
        };
        year.setOnChangedListener(daysOfMonth);
        month.setOnChangedListener(daysOfMonth);
        root.addView(wheels);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (options.callBack != null) {
                    options.callBack.onDateSet(TimePickerDialog.this, getCurrentMillSeconds());
                }
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The time the wheels show, kept between the bounds. */
    public long getCurrentMillSeconds() {
        return clamp(picked().getTimeInMillis());
    }

    private Calendar picked() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(calendar(options.minMillseconds).get(Calendar.YEAR) + year.getCurrentItem(),
                month.getCurrentItem(), 1, hour.getCurrentItem(), minute.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day.getCurrentItem() + 1,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    private long clamp(long millis) {
        return Math.max(options.minMillseconds, Math.min(options.maxMillseconds, millis));
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private TextView barText(String text, float weight) {
        TextView view = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    private c adapter(int min, int max, String format, String suffix) {
        c adapter = new c(getContext(), min, max, format, suffix);
        com.jzxiang.pickerview.b.b config = new com.jzxiang.pickerview.b.b();
        config.g = options.wheelItemTextNormalColor;
        config.i = options.wheelItemTextSize;
        adapter.a(config);
        return adapter;
    }

    private WheelView wheel(LinearLayout parent, int min, int max, String format, String suffix, int item) {
        WheelView wheel = new WheelView(getContext());
        wheel.setViewAdapter(adapter(min, max, format, suffix));
        wheel.setCyclic(options.cyclic);
        wheel.setCurrentItem(item);
        wheel.setSelectedTextColor(options.wheelItemTextSelectorColor);
        wheel.setLineColor(options.themeColor);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public static class Builder {
        private com.jzxiang.pickerview.c.a_2 callBack;
        private String cancelString = "Cancel";
        private String sureString = "OK";
        private String titleString = "";
        private String yearText = "";
        private String monthText = "";
        private String dayText = "";
        private String hourText = "";
        private String minuteText = "";
        private boolean cyclic = true;
        private long minMillseconds = 0;
        private long maxMillseconds = Long.MAX_VALUE;
        private long currentMillseconds = System.currentTimeMillis();
        private int themeColor = 0xFFE60012;
        private Type type = Type.ALL;
        private int wheelItemTextNormalColor = 0xFF999999;
        private int wheelItemTextSelectorColor = 0xFF404040;
        private int wheelItemTextSize = 14;

        public Builder setCallBack(com.jzxiang.pickerview.c.a_2 callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String cancelString) {
            this.cancelString = cancelString;
            return this;
        }

        public Builder setSureStringId(String sureString) {
            this.sureString = sureString;
            return this;
        }

        public Builder setTitleStringId(String titleString) {
            this.titleString = titleString;
            return this;
        }

        public Builder setYearText(String yearText) {
            this.yearText = yearText;
            return this;
        }

        public Builder setMonthText(String monthText) {
            this.monthText = monthText;
            return this;
        }

        public Builder setDayText(String dayText) {
            this.dayText = dayText;
            return this;
        }

        public Builder setHourText(String hourText) {
            this.hourText = hourText;
            return this;
        }

        public Builder setMinuteText(String minuteText) {
            this.minuteText = minuteText;
            return this;
        }

        /** Whether month, day, hour and minute go on from their last value to their first. */
        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long minMillseconds) {
            this.minMillseconds = minMillseconds;
            return this;
        }

        public Builder setMaxMillseconds(long maxMillseconds) {
            this.maxMillseconds = maxMillseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long currentMillseconds) {
            this.currentMillseconds = currentMillseconds;
            return this;
        }

        /** The colour of the bar and of the lines round the picked values. */
        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        /** Which wheels show; ALL is the one kind there is here. */
        public Builder setType(Type type) {
            // The type is stored but never read here, so the dialog always shows all five wheels.
            // The library's dialog shows only the wheels that the chosen Type names.
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            this.wheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            this.wheelItemTextSelectorColor = color;
            return this;
        }

        /** The text size of the wheels, in sp. */
        public Builder setWheelItemTextSize(int size) {
            this.wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.options = this;
            return dialog;
        }
    }
}
