/*
 * Ranking request parameters: activity, page, service and type, added to those inherited from
 * PrivateParams.
 */
package com.alvovex.http.ranklist;

import com.alvovex.http.base.PrivateParams;

/**
 * @description: 排行榜请求参数
 */
@SuppressWarnings("WeakerAccess")
public class RankingParams extends PrivateParams {
    public int activityId;
    public int pageNumber;
    public String service;
    public int type;
}
