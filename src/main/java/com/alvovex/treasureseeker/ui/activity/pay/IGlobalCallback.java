/*
 * A one-method callback taking an optional argument, stored by tag in CallbackManager.
 */
package com.alvovex.treasureseeker.ui.activity.pay;

import android.support.annotation.Nullable;

public interface IGlobalCallback {
    void executeCallback(@Nullable Object args);
}
