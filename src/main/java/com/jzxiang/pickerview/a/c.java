/*
 * Numeric wheel adapter that shows each integer from min to max inclusive, optionally passed
 * through a String.format pattern and followed by a suffix.
 */
package com.jzxiang.pickerview.a;

import android.content.Context;
import android.text.TextUtils;

public class c extends b {
    private String h;
    private int g;
    private int f;
    private String i;

    public c(Context context, int min, int max) {
        this(context, min, max, null);
    }

    public c(Context context, int min, int max, String format) {
        this(context, min, max, format, null);
    }

    public c(Context context, int min, int max, String format, String suffix) {
        super(context);
        this.f = min;
        this.g = max;
        this.h = format;
        this.i = suffix;
    }

    @Override
    public CharSequence c(int i) {
        String text;
        if (i < 0 || i >= b()) {
            return null;
        }
        // Position i maps to min+i; with min 1, format "%02d" and suffix "h", i=0 gives "01h".
        int value = this.f + i;
        if (!TextUtils.isEmpty(this.h)) {
            text = String.format(this.h, Integer.valueOf(value));
        } else {
            text = Integer.toString(value);
        }
        return !TextUtils.isEmpty(this.i) ? text + this.i : text;
    }

    @Override
    public int b() {
        // Count is max-min+1, so min 0 and max 59 give 60 items; if max is below min, the count is
        // zero or less and c(i) returns null for every i.
        return (this.g - this.f) + 1;
    }
}
