/*
 * Plain bean for one leaderboard row, read by RankingsAdapter for the medal or position, avatar,
 * nickname, elapsed time and, for type 2, score.
 */
package com.alvovex.http.ranklist;

/**
 * @description: 排行项
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class RankItem {
    //    耗时（毫秒）
    private int elapsed;
    //    用户头像
    private String headIcon;
    private String logo;
    //   排名
    private int myRank;
    private String name;
    //    用户昵称
    private String nickname;
    //  达到时间
    private long reachTime;
    //   积分
    private int score;
    // Boxed, unlike the other numbers, so it stays null when unset; unboxing getTeamId's result
    // needs a null check.
    private Integer teamId;
    // RankingsAdapter writes the score text only when this is 2.
    private int type;
    //     用户Id
    private int userId;

    // Milliseconds; the adapter divides by 1000 and drops the remainder, so 1999 shows as 1
    // second.
    public int getElapsed() {
        return elapsed;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getLogo() {
        return logo;
    }

    // The adapter draws medal images for values 1 to 3 and otherwise shows the list position plus
    // one, not this value.
    public int getMyRank() {
        return myRank;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public long getReachTime() {
        return reachTime;
    }

    public int getScore() {
        return score;
    }

    public Integer getTeamId() {
        return teamId;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReachTime(long reachTime) {
        this.reachTime = reachTime;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
