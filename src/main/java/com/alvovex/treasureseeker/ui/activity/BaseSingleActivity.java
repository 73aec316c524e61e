package com.alvovex.treasureseeker.ui.activity;

/**
 * Base of the screens that stand alone, such as the login.
 */
public class BaseSingleActivity extends BaseActivity {
}
