/*
 * Race behaviour for the point race, where line points may be taken in any order. Before the
 * start, getMatchPoint returns the line point whose pointType is already the start type. While
 * running, it returns the unfinished point nearest the player, measured with MapUtil.getDistance.
 * drawOnMap shows that start point before the race begins and every unfinished point afterwards,
 * and isLastGamePoint trusts the end pointType stored on the point.
 */
package com.alvovex.treasureseeker.games_v2.gameimpl;

import com.amap.api.maps.model.LatLng;
import com.alvovex.treasureseeker.games_v2.GameConstants;
import com.alvovex.treasureseeker.games_v2.GameRace;
import com.alvovex.treasureseeker.games_v2.models.ActivityData;
import com.alvovex.treasureseeker.games_v2.models.GamePoint;
import com.alvovex.treasureseeker.games_v2.util.MapUtil;
import com.alvovex.treasureseeker.ui.activity.GameActivity;

import java.util.ArrayList;
import java.util.List;

public class PointRace extends GameRace {
    @Override
    public GamePoint getMatchPoint(ActivityData data, LatLng location) {
        GamePoint result=null;
        // Any status other than start or running, such as finish or fail, leaves the result null.
        if (data.getStatus()==GameConstants.STATUS_START){
            /**
             * 获得初始推荐点
             */
            for (GamePoint point:data.getLine()){
                if (point.getPointType()==GameConstants.POINT_TYPE_START){
                    result= point;
                    break;
                }
            }
        }else if (data.getStatus()==GameConstants.STATUS_RUNNING){
            /**
             * 获得匹配的点
             */
            float minDistance=Float.MAX_VALUE;
            for (GamePoint point:data.getLine()){
                if (!data.getFinished().contains(point)){
                    float temp= MapUtil.getDistance(location, MapUtil.locationToLatLng(point.getLocation()));
                    if (temp<minDistance){
                        minDistance=temp;
                        result=point;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void drawOnMap(GameActivity activity,ActivityData data, LatLng myLocation) {
        activity.clearPointMark();
        /**
         * 绘制标记点
         */
        List<GamePoint> collection1=new ArrayList<>();
        if (data.getStatus()==GameConstants.STATUS_FINISH){
            //所有点都完成了
            activity.showTrack(false);
        }else if (data.getStatus()!=GameConstants.STATUS_FAIL){
            /**
             * 获得地图上要绘制的点
             */
            if (data.getStatus()==GameConstants.STATUS_START){
                // Before the start only the single match point is listed; afterwards the list is
                // every line point minus the finished ones, and removeAll matches them by point id
                // through GamePoint.equals.
                collection1.add(getMatchPoint(data,myLocation));
            }else {
                collection1.addAll(data.getLine());
                collection1.removeAll(data.getFinished());
            }
        }
        if (collection1.size()>0){
            activity.showGamePoint(collection1);
        }
    }

    @Override
    public boolean isLastGamePoint(ActivityData data, GamePoint point) {
        return point.getPointType()==GameConstants.POINT_TYPE_END;
    }
}
