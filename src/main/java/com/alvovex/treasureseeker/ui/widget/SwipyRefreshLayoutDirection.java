/*
 * Lists the refresh directions this package offers, matched by name to the library's own.
 */
package com.alvovex.treasureseeker.ui.widget;

public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
