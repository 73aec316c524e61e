/*
 * Holds one ranking row in the shape of the sample record below, with user details split into the
 * static nested UserinfoBean. Every value, numeric ones included, is kept as a String and passed
 * through getters and setters unchanged.
 */
package com.alvovex.treasureseeker.model.item;

public class RankItemPHP {

    /**
     * userId : 32
     * score : 1
     * elapsed : 0.0
     * userinfo : {"nickname":"10000000000","gender":"0","headIcon":"/treasureseeker-apis/common/images/NOUSERIMAGE"}
     */

    private String userId;
    /**
     * Stored as text; the sample elapsed value 0.0 has a decimal point, so Integer or Long parsing
     * would throw NumberFormatException where Double.parseDouble would not.
     */
    private String score;
    private String elapsed;
    /**
     * nickname : 10000000000
     * gender : 0
     * headIcon : /treasureseeker-apis/common/images/NOUSERIMAGE
     */

    private UserinfoBean userinfo;

    public String getElapsed() {
        return this.elapsed;
    }

    public String getScore() {
        return this.score;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Returns null until setUserinfo is called, so chained calls such as
     * getUserinfo().getNickname() need a null check.
     */
    public UserinfoBean getUserinfo() {
        return this.userinfo;
    }

    public void setElapsed(String elapsed) {
        this.elapsed = elapsed;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserinfo(UserinfoBean userinfo) {
        this.userinfo = userinfo;
    }

    public static class UserinfoBean {
        private String gender;
        private String headIcon;
        private String nickname;

        public String getGender() {
            return this.gender;
        }

        public String getHeadIcon() {
            return this.headIcon;
        }

        public String getNickname() {
            return this.nickname;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setHeadIcon(String headIcon) {
            this.headIcon = headIcon;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
