/*
 * Plain data holder that extends BaseResultParams with six public fields describing an available
 * app version, and has no behavior of its own.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.app;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

public class CheckUpdateBean extends BaseResultParams {

    public String versionname;
    public int versioncode;
    public String versioninfo;
    public int force;
    public String url;
    public String md5;
}
