/*
 * Holds the team share response: code and desc, and a Result whose only field is the share string,
 * with a getter and setter for each field. code is an Integer rather than an int, so it can be
 * null and must be checked before unboxing.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams;

/**
 * Response of com.alvovex.Team.share: result.share is the secret that the team's QR code carries
 * beside its teamId.
 */
public class GetTeamSecretModel {

    public static class Result {

        private String share;

        public String getShare() {
            return share;
        }

        public void setShare(String share) {
            this.share = share;
        }
    }

    private Integer code;
    private String desc;
    private Result result;

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public Result getResult() {
        return result;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
