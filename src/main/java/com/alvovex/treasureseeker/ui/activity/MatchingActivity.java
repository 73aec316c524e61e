package com.alvovex.treasureseeker.ui.activity;

/**
 * The photo match at a point, which GameActivity starts for request 10: a class shell so that
 * GameActivity compiles; the picture-matching issue (7) fills it. It gets "imageLocal",
 * "imageUrl", "pleaceUrl" and "gameType" and answers 1 on a match, 2 on a timeout.
 */
public class MatchingActivity extends BaseActivity {
}
