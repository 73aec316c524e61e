/*
 * Request parameters for fetching a prepaid order: service name, activity id and payment type.
 */
package com.alvovex.treasureseeker.ui.activity.pay;

import com.alvovex.http.base.PrivateParams;

public class OrderInfoParams extends PrivateParams {
    public String service;
    public int activityId;
    public String payType;
}
