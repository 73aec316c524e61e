/*
 * Data holder extending BaseResultParams with the fields of one activity: its owner, its map, a
 * list of route points, its gifts, and many integer, long and string values. It has no methods,
 * and every field is public and set from outside. Each nested object and list stays null until a
 * parser or caller fills it.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.responseParams;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.Gift;
import com.alvovex.treasureseeker.model.item.Map;
import com.alvovex.treasureseeker.model.item.Owner;
import com.alvovex.treasureseeker.model.item.Point;

import java.util.ArrayList;

public class ResultGetActiveInfoParams extends BaseResultParams{

    public int activityId;
    public String track;
    public int type;
    public Owner owner;
    /**
     * Map here is the imported model.item.Map type, not java.util.Map.
     */
    public Map map;
    public String pic;
    public String shareCode;
    public String shareUrl;
    public String name;
    public int status;
    public String reach;
    public int totalDistance;
    public int isPublic;
    public long reachTime;

    public ArrayList<Point> line;
    public int myRank;
    public int mileage;
    public long startTime;
    public long elapsed;
    public int comments;
    public int attend;
    public int end;
    public int entries;
    public int duration;
    public int score;
    public int start;
    public ArrayList<Gift> gifts;

}
