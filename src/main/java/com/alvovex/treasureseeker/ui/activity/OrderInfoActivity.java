package com.alvovex.treasureseeker.ui.activity;

/**
 * The order and payment of an entry fee, which GameActivity's sign-up starts for request 100: a
 * class shell so that GameActivity compiles; the payment issue (8) fills it. RESULT_OK means paid.
 */
public class OrderInfoActivity extends BaseActivity {
}
