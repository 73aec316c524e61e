/*
 * Data holder adding a token string and an integer expiredIn value to BaseResultParams.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.app;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

public class Result_GetPinParams extends BaseResultParams{

    public String token;
    public int expiredIn;
}
