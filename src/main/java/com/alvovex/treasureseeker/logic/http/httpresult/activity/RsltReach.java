/*
 * Reach response with only public fields, set directly by whatever parses the reply; it has no
 * methods.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.activity;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

public class RsltReach extends BaseResultParams {
    public int score;
    public int mileage;
    public int myRank;
    public long startTime;
    public long elasped;
    public String track;
    public int status;
}
