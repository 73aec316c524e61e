/*
 * Base for components tied to a Context: the constructor keeps the application context, passes it
 * to com.iflytek.cloud.a.a_2.a, then runs the a() hook and prints any exception from it instead of
 * throwing.
 */
package com.iflytek.cloud.b.b;

import android.content.Context;

public abstract class b {
    protected Context a = null;
    protected Object b = new Object();
    protected com.iflytek.cloud.c.a_2 c = new com.iflytek.cloud.c.a_2();
    protected volatile a_2 d = null;

    protected b(Context context) {
        // A null context leaves a null and skips both the global setup and the a() hook.
        if (context == null) {
            this.a = null;
            return;
        }
        com.iflytek.cloud.a.a_2.a(context.getApplicationContext());
        this.a = context.getApplicationContext();
        try {
            // Runs from the base constructor, so a subclass override executes before that
            // subclass's own field initialisers.
            a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void a() {
    }

    protected String b() {
        return getClass().toString();
    }

    @Override
    protected void finalize() throws Throwable {
        com.iflytek.cloud.b.a.a.a_2.a(b() + " finalize called");
        super.finalize();
    }
}
