package com.jzxiang.pickerview.a;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the JZXiang picker's abstract wheel adapter, by its short name a_2 (the library is
 * not served by any registry; the first commit holds its text adapters a.b and a.c): what a
 * {@link com.jzxiang.pickerview.wheel.WheelView} asks of its items.
 */
public abstract class a_2 {

    /** The number of items. */
    public abstract int b();

    /** The view of item i, filled into view when one is given; null when i is out of range. */
    public abstract View a(int i, View view, ViewGroup viewGroup);

    /** The view shown where the wheel has no item. */
    public abstract View a(View view, ViewGroup viewGroup);

    /** The look of the items. */
    public abstract com.jzxiang.pickerview.b.b a();
}
