/*
 * Holds one race activity as received from the server, plus the progress computed and gathered on
 * the device. The line of GamePoints and the comma-separated reachedIds string are kept in step
 * through the finished collection. setLine and setReach each rebuild finished from whichever of
 * the two is already set, and addReach extends both as points are reached. Track, reach and
 * question-answer text is stored twice: once in full, and once in temp fields holding what is
 * still to be submitted until uploadSuccess clears them.
 */
package com.alvovex.treasureseeker.games_v2.models;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.alvovex.treasureseeker.games_v2.GameConstants;
import com.alvovex.treasureseeker.games_v2.util.MapUtil;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jodd.util.StringUtil;

/**
 * @desc: 比赛活动数据
 */
public class ActivityData extends BaseResultParams {
    //获取到的数据
    private int activityId;
    private int attend;
    private int comments;
    private int difficult;
    private int duration;
    private int end;
    private int entries;
    private int entriesMax;
    private int id;
    private int isPublic;
    private int type;
    /**
     * One of the GameConstants STATUS values; set from outside, and also forced to STATUS_FINISH
     * by setLine and setReach when every line point is reached.
     */
    private int status;
    /**
     * getMileageStr, getSpeedStr and getCal all treat this value as metres.
     */
    private int mileage;//总共走过的距离
    private int ownerId;
    private int start;
    private GameOwner owner;
    private GameMap map;
    private String name;
    private String pic;
    private String price;
    private String shareUrl;
    private boolean enterAllow;
    private int totalDistance;
    //游戏点
    private Collection<GamePoint> line;
    //计算处理的数据
    private String track;
    private String startTime;
    private String reachTime;
    private String reachedIds;//所有已到达点的id集合，以逗号分隔
    /**
     * Points reached so far, in the order they were added; membership checks rely on
     * GamePoint.equals comparing point ids. The collection is created once here and only ever
     * appended to.
     */
    private Collection<GamePoint> finished=new ArrayList<>();
    /**
     * Milliseconds, since getUserElapsed divides it by 1000 and getCal by 3600000.
     */
    private int elapsed;
    //排名位置
    private int myRank;
    //获得的积分分数
    private int score;
    //需要向服务器提交的数据
    private String tempReach="";
    /**
     * The temp strings start empty and collect only what was added since the last uploadSuccess.
     */
    private String tempTrack="";
    private String tempQa="";

    public int getActivityId() {
        return activityId;
    }

    public int getAttend() {
        return attend;
    }

    public Collection<GamePoint> getFinished() {
        return finished;
    }
    /**
     * code is a field inherited from BaseResultParams.
     */
    public int getCode() {
        return code;
    }

    public int getComments() {
        return comments;
    }

    public int getDifficult() {
        return difficult;
    }

    public int getDuration() {
        return duration;
    }

    public int getElapsed() {
        return elapsed;
    }

    public int getEnd() {
        return end;
    }

    public boolean isInMap(LatLng location){
        // The map bound holds two coordinates separated by ';', south-west first and north-east
        // second, each parsed by MapUtil.locationToLatLng; the test is inclusive on all four
        // edges.
        String[] boundStrs=getMap().getBound().split(";");
        LatLng southWest= MapUtil.locationToLatLng(boundStrs[0]);
        LatLng northEast=MapUtil.locationToLatLng(boundStrs[1]);
        return location.latitude>=southWest.latitude
                &&location.longitude>=southWest.longitude
                &&location.latitude<=northEast.latitude
                &&location.longitude<=northEast.longitude;
    }
    public int getEntries() {
        return entries;
    }

    public int getEntriesMax() {
        return entriesMax;
    }

    public int getId() {
        return id;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public Collection<GamePoint> getLine() {
        return line;
    }

    public GameMap getMap() {
        return map;
    }

    public LatLng getMapCenter(){
        return MapUtil.locationToLatLng(map.getCenter());
    }

    public int getMileage() {
        return mileage;
    }

    public String getMileageStr(){
        return mileage+"米";
    }
    public int getMyRank() {
        return myRank;
    }

    public String getMyRankStr(){
        return "排名 "+String.valueOf(myRank);
    }
    public String getName() {
        return name;
    }

    public GameOwner getOwner() {
        return owner;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getPic() {
        return pic;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns the raw comma-separated id string, not the parsed set that getReachedId builds.
     */
    public String getReach() {
        return reachedIds;
    }

    public String getReachTime() {
        return reachTime;
    }

    /**
     *
     * @return 获得所有已经点击过的点的集合
     */
    public Set<String> getReachedId(){
        // A null or empty reachedIds gives an immutable empty set; otherwise each comma-separated
        // piece becomes an entry, so "3,7,3" gives {"3","7"}.
        Set<String> result;
        if (TextUtils.isEmpty(reachedIds)){
            result= Collections.emptySet();
        }else {
            String[] strings=reachedIds.split(",");
            result=new HashSet<>();
            for (String s:strings){
                result.add(s);
            }
        }
        return result;
    }
    public int getScore() {
        return score;
    }

    public String getScoreStr(){
        return score+"分";
    }
    public String getShareUrl() {
        return shareUrl;
    }

    public String getSpeedStr(){
        // With mileage in metres and elapsed in milliseconds, 3600*mileage/elapsed is kilometres
        // per hour: 1000 m over 3600000 ms gives 1.0, shown as "1.0公里".
        DecimalFormat decimalFormat=new DecimalFormat(".0");
        return decimalFormat.format(3600f*mileage/elapsed)+"公里";
    }
    public int getStart() {
        return start;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTempQa() {
        return tempQa;
    }

    public String getTempReach() {
        return tempReach;
    }

    public String getTempTrack() {
        return tempTrack;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public String getTrack() {
        return track;
    }

    public int getType(){
        return type;
    }
    public boolean isEnterAllow() {
        return enterAllow;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setAttend(int attend) {
        this.attend = attend;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setEnterAllow(boolean enterAllow) {
        this.enterAllow = enterAllow;
    }

    public void setEntries(int entries) {
        this.entries = entries;
    }

    public void setEntriesMax(int entriesMax) {
        this.entriesMax = entriesMax;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * If reachedIds arrived before the line, the finished points are computed here; otherwise
     * setReach computes them when it is called later.
     */
    public void setLine(Collection<GamePoint> line) {
        this.line = line;
        /**
         * 尝试根据已完成的id，找到游戏点，计算已经完成的游戏点
         */
        if (!TextUtils.isEmpty(reachedIds)){
            String[] strings=reachedIds.split(",");
            Set<String> set=new HashSet<>();
            for (String s:strings){
                set.add(s);
            }
            // Matching points are appended in line order.
            for (GamePoint point:line){
                if (set.contains(String.valueOf(point.getPointId()))){
                    finished.add(point);
                }
            }
            // Status turns to finish only when the counts are equal, for example all 5 of 5 line
            // points reached.
            if (finished.size()==line.size()){
                status=GameConstants.STATUS_FINISH;
            }
        }
    }
    public void setMap(GameMap map) {
        this.map = map;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(GameOwner owner) {
        this.owner = owner;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Does the same matching as setLine from the other side: if the line is missing or empty, only
     * the string is stored and setLine matches it later.
     */
    public void setReach(String reach) {
        this.reachedIds = reach;
        //更新比赛类的状态
        if (line==null||line.size()<=0){
            return;
        }
        String[] strings=reachedIds.split(",");
        Set<String> set=new HashSet<>();
        for (String s:strings){
            set.add(s);
        }
        for (GamePoint point:line){
            if (set.contains(String.valueOf(point.getPointId()))){
                // The contains check keeps repeated ids, or repeated calls, from adding a point
                // twice.
                if (!finished.contains(point)){
                    finished.add(point);
                }
            }
        }
        // The race is marked finished once finished holds at least as many points as the line.
        if (finished.size()>=line.size()){
            status=GameConstants.STATUS_FINISH;
        }
    }
    public void setReachTime(String reachTime) {
        this.reachTime = reachTime;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    public void setStart(int start) {
        this.start = start;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTempQa(String tempQa) {
        // This appends rather than replaces: the first value is stored as is and later ones are
        // joined with ';', so "a" then "b" gives "a;b".
        if (StringUtil.isEmpty(this.tempQa)){
            this.tempQa = tempQa;
        }else {
            this.tempQa += ";" +tempQa;
        }
    }

    public void setTempReach(String tempReach) {
        this.tempReach = tempReach;
    }

    public void setTempTrack(String tempTrack) {
        this.tempTrack = tempTrack;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTrack(String track) {
        this.track = track;
    }
    public void setType(int type) {
        this.type = type;
    }
    /**
     * 与数据相关的函数
     */

    public String getCal(){
        // For example, elapsed 3600000 and mileage 1000 give 50 × 1 × 1 × 1.036 = 51.8, shown as
        // "51.8卡". Values above 1000 are divided by 1000 and shown in 千卡.
        DecimalFormat decimalFormat=new DecimalFormat(".0");
        float base=50;
        // Converts elapsed milliseconds into hours before scaling by base.
        float cal=base*elapsed/3600000f;
        float temp=cal*mileage/1000f*1.036f;
        if (temp>1000){
            return decimalFormat.format(temp/1000f)+"千卡";
        }else {
            return decimalFormat.format(temp)+"卡";
        }
    }
    public String getUserElapsed() {
        // Leftover milliseconds are dropped. For example, 3725000 ms is 3725 s: 0 days, 1 hour,
        // 125 s left, then 2 minutes and 5 seconds, giving "1时2分5秒".
        int totalSecond=elapsed/1000;//转换为秒
        int second=totalSecond;
        int day=second/(24*60*60);
        second%=24*60*60;
        int hour=second/(60*60);
        second%=60*60;
        int minute=second/60;
        second%=60;
        String dayStr=String.valueOf(day)+"天";
        String hourStr=String.valueOf(hour)+"时";
        String minuteStr=String.valueOf(minute)+"分";
        String secondStr=String.valueOf(second)+"秒";
        // Leading zero units are left out, but minutes and seconds always appear, so 59 s gives
        // "0分59秒" and 90061 s gives "1天1时1分1秒".
        if (totalSecond>=(24*60*60)){
            return dayStr+hourStr+minuteStr+secondStr;
        }else if (totalSecond>=60*60){
            return hourStr+minuteStr+secondStr;
        }else {
            return minuteStr+secondStr;
        }
    }

    /**
     * 用于输出数据
     */
    public String getTypeString() {
        // Unknown type codes give 数据错误 rather than null.
        String result=null;
        switch (type){
            case GameConstants.TYPE_FREEDOM_POINT_RACE:
                result="自由积分赛";
                break;
            case GameConstants.TYPE_PERSONAL_RACE:
                result="个人赛";
                break;
            case GameConstants.TYPE_POINT_RACE:
                result="积分赛";
                break;
            case GameConstants.TYPE_TEAM_RACE:
                result="团体赛";
                break;
            default:
                result="数据错误";
                break;
        }
        return result;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    /**
     * Records a newly reached point in three places: the finished collection, the full reachedIds
     * string and the pending tempReach string. It also adds the point's credit to score. For
     * example, reachedIds "3" and point 7 become "3,7".
     */
    public void addReach(GamePoint point) {
        finished.add(point);
        score+=point.getCredit();
        if (TextUtils.isEmpty(reachedIds)){
            reachedIds=String.valueOf(point.getPointId());
        }else {
            reachedIds+=","+point.getPointId();
        }
        //增加本次提交
        if (TextUtils.isEmpty(tempReach)){
            tempReach=String.valueOf(point.getPointId());
        }else {
            tempReach+=","+point.getPointId();
        }
    }

    public void addTrack(String track) {
        // Segments are joined with ';' in both the full track and the pending tempTrack, so the
        // two grow together until uploadSuccess empties the pending one.
        if (TextUtils.isEmpty(this.track)){
            this.track=track;
        }else {
            this.track+=";"+track;
        }
        if (TextUtils.isEmpty(tempTrack)){
            tempTrack=track;
        }else {
            tempTrack+=";"+track;
        }
    }

    public void uploadSuccess() {
        // Only the pending temp strings are cleared; track, reachedIds, finished and score keep
        // the full history.
        tempReach="";
        tempTrack="";
        tempQa="";
    }


}
