/*
 * Wheel adapter base that builds item views, fills their text from c(i) and styles them from a
 * shared config. Item layout resource c means -1 for a new plain TextView, 0 for no view, and
 * anything else for a layout to inflate. Text view id d of 0 means the item view is itself the
 * TextView. Subclasses such as c supply the item count b() and the text c(i).
 */
package com.jzxiang.pickerview.a;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jzxiang.pickerview.R;

public abstract class b extends a_2 {
    protected Context a;
    private com.jzxiang.pickerview.b.b g;
    /**
     * Vertical padding in pixels, read once from textview_default_padding and applied top and
     * bottom by a(TextView).
     */
    private int f = 0;
    protected int c;
    protected int d;
    /**
     * Resource for the empty view built by a(View, ViewGroup), with the same -1, 0 or layout
     * meanings as c.
     */
    protected int e;
    protected LayoutInflater b;

    protected b(Context context) {
        // The one-argument form uses resource -1 and id 0, so each item is a new TextView that
        // gets the config styling.
        this(context, -1);
    }

    protected b(Context context, int itemResource) {
        this(context, itemResource, 0);
    }

    protected b(Context context, int itemResource, int textViewId) {
        this.a = context;
        this.c = itemResource;
        this.d = textViewId;
        this.f = context.getResources().getDimensionPixelSize(R.dimen.textview_default_padding);
        // This string is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.b = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public View a(int i, View view, ViewGroup viewGroup) {
        // Indexes outside 0 to b()-1 get no view.
        if (i < 0 || i >= b()) {
            return null;
        }
        if (view == null) {
            // A recycled view is reused as it is; a new one is built only when none is passed in.
            view = a(this.c, viewGroup);
        }
        TextView textView = a(view, this.d);
        if (textView != null) {
            CharSequence itemText = c(i);
            if (itemText == null) {
                itemText = "";
            }
            textView.setText(itemText);
            // Only the built-in TextView layout (-1) gets the config styling; inflated layouts
            // keep their own look.
            if (this.c == -1) {
                a(textView);
            }
        }
        return view;
    }

    private View a(int resource, ViewGroup viewGroup) {
        switch (resource) {
            case -1:
                return new TextView(this.a);
            case 0:
                return null;
            default:
                return this.b.inflate(resource, viewGroup, false);
        }
    }

    private TextView a(View view, int textViewId) {
        try {
            // With id 0, a view that is not a TextView yields null, and the text is left unset.
            if (textViewId == 0 && (view instanceof TextView)) {
                return (TextView) view;
            }
            if (textViewId != 0) {
                // A found view that is not a TextView raises ClassCastException, which is rethrown
                // below as IllegalStateException.
                return (TextView) view.findViewById(textViewId);
            }
            return null;
        } catch (ClassCastException e) {
            Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
    }

    protected abstract CharSequence c(int i);

    @Override
    public View a(View view, ViewGroup viewGroup) {
        if (view == null) {
            view = a(this.e, viewGroup);
        }
        if (this.e == -1 && (view instanceof TextView)) {
            a((TextView) view);
        }
        return view;
    }

    @Override
    public com.jzxiang.pickerview.b.b a() {
        // Creates a default config on first use, and again after a(null), so this never returns
        // null.
        if (this.g == null) {
            this.g = new com.jzxiang.pickerview.b.b();
        }
        return this.g;
    }

    /**
     * Affects only views built after the change; recycled views are not inflated again.
     */
    public void a(int itemResource) {
        this.c = itemResource;
    }

    public void b(int textViewId) {
        this.d = textViewId;
    }

    protected void a(TextView textView) {
        if (this.g == null) {
            this.g = new com.jzxiang.pickerview.b.b();
        }
        // Text colour g and size i come from the config; setLines(1) keeps each wheel item one
        // line high.
        textView.setTextColor(this.g.g);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, this.f, 0, this.f);
        textView.setTextSize(this.g.i);
        textView.setLines(1);
    }

    public void a(com.jzxiang.pickerview.b.b config) {
        this.g = config;
    }
}
