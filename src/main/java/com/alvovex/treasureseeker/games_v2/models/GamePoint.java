/*
 * One point on a race line as received from the server: its credit, two location strings, clue
 * pictures, question-answer data, and a pointType that the race classes rewrite to choose how the
 * point is drawn. Equality and hashing use only pointId. That lets ActivityData and the race
 * classes find points in the finished collection, and remove them, by id rather than by object.
 */
package com.alvovex.treasureseeker.games_v2.models;

import com.alibaba.fastjson.JSON;
import com.alvovex.treasureseeker.ui.activity.question.QuestionAnswer;

public  class GamePoint{
    private int credit;
    /**
     * PersonalRace builds its route from dxLocation, while PointRace measures distance from
     * location; both are passed to MapUtil.locationToLatLng.
     */
    private String dxLocation;
    private String location;
    private String pic;
    private String picClue;
    private int mapId;
    private int pointId;
    private QuestionAnswer qa;
    /**
     * Holds a GameConstants POINT_TYPE value; PointRace reads it to find the start point and to
     * decide whether a point is the last.
     */
    private int pointType;//地图显示类型
    private int status;

    public int getCredit() {
        return credit;
    }

    public String getDxLocation() {
        return dxLocation;
    }

    public String getLocation() {
        return location;
    }

    public String getPic() {
        return pic;
    }

    public String getPic_clue() {
        return picClue;
    }

    public int getMapId() {
        return mapId;
    }

    public int getPointId() {
        return pointId;
    }

    public QuestionAnswer getQa() {
        return qa;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setDxLocation(String dxLocation) {
        this.dxLocation = dxLocation;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPic_clue(String picClue) {
        this.picClue = picClue;
    }

    public void setPointId(int pointId) {
        this.pointId = pointId;
    }

    public void setQa(QuestionAnswer qa) {
        this.qa = qa;
    }

    /**
     * Returns the same field as getPic_clue.
     */
    public String getCluePic() {
        return picClue;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        // Two points are equal when both are GamePoints with the same pointId, whatever their
        // other fields; hashCode returns that id so hash-based sets agree with equals.
        return !(obj == null || !(obj instanceof GamePoint)) && ((GamePoint) obj).getPointId() == getPointId();
    }

    @Override
    public int hashCode() {
        return getPointId();
    }

    @Override
    public String toString() {
        // Serialises the point to JSON text with fastjson.
        return JSON.toJSONString(this);
    }
}
