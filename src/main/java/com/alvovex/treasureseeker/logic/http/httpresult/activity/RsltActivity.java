/*
 * Activity response whose parsed fields are private behind getters and setters, including the map,
 * the owner and the collection of route points. getCode and setCode reach the inherited code
 * field. getReachedId is the only accessor that computes anything: it turns the comma-separated
 * reach string into a set of ids.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.activity;

import android.text.TextUtils;

import com.alvovex.treasureseeker.games_v2.models.GameMap;
import com.alvovex.treasureseeker.games_v2.models.GameOwner;
import com.alvovex.treasureseeker.games_v2.models.GamePoint;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>功能描述: 获取活动信息返回的数据类 </p>
 */
public class RsltActivity extends BaseResultParams {
    /**
     * A field the parser leaves unset keeps Java's default: 0 for these ints, false for
     * enterAllow, and null for the strings and objects below.
     */
    private int
            id,
            activityId,
            type,
            entriesMax,
            entries,
            ownerId,
            start,
            end,
            comments,
            mileage,
            score,
            totalDistance,
            myRank,
            isPublic,
            duration,
            attend,
            status;
    private boolean
            enterAllow;
    private String
            startTime,
            reach,
            name,
            shareUrl,
            price,
            pic;
    private GameMap map;
    private GameOwner owner;
    /**
     * getLine returns this same collection rather than a copy, so changes made through it alter
     * the bean.
     */
    private Collection<GamePoint> line;


    public int getActivityId() {
        return activityId;
    }

    public int getAttend() {
        return attend;
    }

    /**
     * getCode and setCode read and write the code field inherited from BaseResultParams; this
     * class declares no code of its own.
     */
    public int getCode() {
        return code;
    }

    public int getComments() {
        return comments;
    }

    public int getDuration() {
        return duration;
    }

    public int getEnd() {
        return end;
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

    public int getMileage() {
        return mileage;
    }

    public int getMyRank() {
        return myRank;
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

    public String getReach() {
        return reach;
    }

    /**
     * Splits reach on commas without trimming. A null or empty reach returns
     * Collections.emptySet(), which cannot be modified; otherwise a new mutable HashSet is
     * returned. Duplicates collapse, so "3,7,3" gives {"3","7"}. String.split keeps inner and
     * leading empty parts but drops trailing ones, so "3,,7" gives {"3","","7"} and "3,7," gives
     * {"3","7"}. "3, 7" keeps " 7" with its space.
     */
    public Set<String> getReachedId() {
        Set<String> reachedId;
        if (TextUtils.isEmpty(reach)) {
            reachedId = Collections.emptySet();
        } else {
            reachedId = new HashSet<>();
            String[] ids = reach.split(",");
            for (String id : ids) {
                reachedId.add(id);
            }
        }
        return reachedId;
    }

    public int getScore() {
        return score;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getStart() {
        return start;
    }

    /**
     * startTime is a String while start and end are ints; this class does no conversion between
     * them.
     */
    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public int getType() {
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

    public void setLine(Collection<GamePoint> line) {
        this.line = line;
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
     * Setting reach rebuilds nothing, because getReachedId reparses reach on every call and always
     * reflects the latest value.
     */
    public void setReach(String reach) {
        this.reach = reach;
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

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setType(int type) {
        this.type = type;
    }
}
