package com.alvovex.treasureseeker.games_v2;

import com.amap.api.maps.model.LatLng;
import com.alvovex.treasureseeker.games_v2.models.ActivityData;
import com.alvovex.treasureseeker.games_v2.models.GamePoint;
import com.alvovex.treasureseeker.ui.activity.GameActivity;

/**
 * @desc: 游戏比赛，抽象的
 *          用于定义一场比赛需要做的事情
 */
public abstract class GameRace {
    /**
     * 获得待推匹配的GamePoint
     * @param location 我的位置
     * @return
     */
    public abstract GamePoint getMatchPoint(ActivityData data,LatLng location);
    /**
     * 在地图上绘制比赛内容
     * @param myLocation 我的位置
     */
    public abstract void drawOnMap(GameActivity activity, ActivityData data, LatLng myLocation);
    /**
     * 是否是最后获得的游戏点
     * @param point 游戏点
     * @return
     */
    public abstract boolean isLastGamePoint(ActivityData data,GamePoint point);
}
