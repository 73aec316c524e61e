/*
 * Declares the same six public fields as CheckUpdateBean on top of BaseResultParams; it only holds
 * data and has no methods.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.app;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

public class ResultCheckUpdateParams extends BaseResultParams{
    public String versionname;
    public int versioncode;
    public String versioninfo;
    public int force;
    public String url;
    public String md5;

}
