/*
 * Requests treasure records page by page; pageNumber is a string, so it is omitted while unset.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetActiveRecordParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.getTreasureRecords";

    public String token;
    public String pageNumber;
}
