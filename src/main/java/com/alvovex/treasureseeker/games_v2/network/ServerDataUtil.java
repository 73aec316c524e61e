/*
 * Declares an empty public class with no fields or methods.
 */
package com.alvovex.treasureseeker.games_v2.network;

public class ServerDataUtil {
}
