/*
 * Race behaviour for the personal race, where points are visited in the order of the activity's
 * line. getMatchPoint picks the first line point not yet in the finished collection. drawOnMap
 * marks the finished points plus that next point and joins them with a route line, and
 * isLastGamePoint compares against the line's final point. getShowGamePoints makes a similar
 * selection from the comma-separated reached ids instead of the finished collection. Each drawing
 * pass rewrites the pointType of the points it shows.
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
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PersonalRace extends GameRace {
    /**
     * The location argument is not used; the order of data.getLine() alone decides.
     * finished.contains relies on GamePoint.equals, which compares point ids. The result is null
     * once every line point is finished.
     */
    @Override
    public GamePoint getMatchPoint(ActivityData data, LatLng location) {
        //获得下一个匹配的点
        for (GamePoint gamePoint:data.getLine()){
            //返回第一个没有找到的点
            if (!data.getFinished().contains(gamePoint)){
                return gamePoint;
            }
        }
        return null;
    }

    @Override
    public void drawOnMap(GameActivity activity, ActivityData data, LatLng myLocation) {
        // Existing point markers are cleared first, so each pass redraws from scratch.
        activity.clearPointMark();
        // A finished race only calls showTrack(false), and a failed race draws nothing after the
        // clear; every other status draws points.
        if (data.getStatus()==GameConstants.STATUS_FINISH){
            //所有点都完成了
            activity.showTrack(false);
        }else if (data.getStatus()!=GameConstants.STATUS_FAIL){
            /**
             * 获得地图上要绘制的点
             */
            Collection<GamePoint> finished=data.getFinished();
            GamePoint point=getMatchPoint(data,myLocation);
            // Capacity finished.size()+1 holds each finished point plus the one next point.
            List<LatLng> latLngs=new ArrayList<>(finished.size()+1);
            int index=0;
            for (GamePoint gamePoint:finished){
                latLngs.add(MapUtil.locationToLatLng(gamePoint.getDxLocation()));
                // The first finished point in the finished collection's iteration order is marked
                // as the start; the rest become ordinary points.
                if (index==0){
                    gamePoint.setPointType(GameConstants.POINT_TYPE_START);
                }else {
                    gamePoint.setPointType(GameConstants.POINT_TYPE_PROCESSING);
                }
                index++;
            }
            List<GamePoint> list=new ArrayList<GamePoint>(finished);
            if (point!=null){
                // The next point's type follows progress: with nothing finished it is the start;
                // with a line of 5 and 4 finished (5-1) it is the end; otherwise it is an ordinary
                // point.
                if (finished.size()==0){
                    point.setPointType(GameConstants.POINT_TYPE_START);
                }else if (finished.size()==data.getLine().size()-1){
                    point.setPointType(GameConstants.POINT_TYPE_END);
                }else {
                    point.setPointType(GameConstants.POINT_TYPE_PROCESSING);
                }
                list.add(point);
                latLngs.add(MapUtil.locationToLatLng(point.getDxLocation()));
            }
            if (list.size()>0){
                activity.showGamePoint(list);
            }
            /**
             * 绘制地图线路
             */
            if (latLngs.size()>1){
                activity.addLineInGuideMap(latLngs);
            }
        }
    }

    @Override
    public boolean isLastGamePoint(ActivityData data, GamePoint point) {
        // The line is copied into a LinkedList to reach its last element in iteration order; ids
        // are compared, not object identity.
        LinkedList<GamePoint> gamePoints=new LinkedList<>(data.getLine());
        GamePoint lastPoint=gamePoints.getLast();
        return lastPoint.getPointId()==point.getPointId();
    }
    /**
     * @param data 比赛数据
     * @param myLocation 我的位置
     * @return 获得显示的地点
     */
    public Collection<GamePoint> getShowGamePoints(ActivityData data, LatLng myLocation){
        Collection<GamePoint> result=new ArrayList<>();
        Set<String> set=data.getReachedId();
        Collection<GamePoint> collection=data.getLine();
        // Walks the line in order, adding each point whose id is in the reached set, and stops
        // after adding the first unreached point. The result is therefore the reached points
        // before the first gap, plus that one next point.
        for (GamePoint gamePoint:collection){
           // Ids are compared as strings, so String.valueOf(pointId) must match the text stored in
           // reachedIds exactly.
           if (set.contains(String.valueOf(gamePoint.getPointId()))){
               //已经点击过了
               if (result.size()==0){
                   //这是起点
                   gamePoint.setPointType(GameConstants.POINT_TYPE_START);
               }else {
                   //这不是起点
                   gamePoint.setPointType(GameConstants.POINT_TYPE_PROCESSING);
               }
               result.add(gamePoint);
           }else {
               //还没点击过
               if (set.size()==0){
                   //一个点都没点击过
                   gamePoint.setPointType(GameConstants.POINT_TYPE_START);
               }else if (collection.size()-set.size()==1){
                   //剩下最后一个点没有点击
                   gamePoint.setPointType(GameConstants.POINT_TYPE_END);
               }else {
                   //剩下的点中间点
                   gamePoint.setPointType(GameConstants.POINT_TYPE_PROCESSING);
               }
               result.add(gamePoint);
               break;
           }
        }
       return result;
   }
}
