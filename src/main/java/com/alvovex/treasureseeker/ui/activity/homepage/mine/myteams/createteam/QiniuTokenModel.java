/*
 * Response of the upload-info request: a code and a desc, plus a nested Result holding the storage
 * key and upload token. CreateTeamActivity hands these to Qiniu's UploadManager. Each level also
 * keeps a map for properties without a dedicated field.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.createteam;

import java.util.HashMap;
import java.util.Map;

public class QiniuTokenModel {

    /**
     * Non-static inner class holding the payload. uploadImage reads key and uptoken from it.
     */
    class Result {

        /**
         * Key under which the file is stored. The completion handler receives it back, and
         * createTeam sends it as the team logo.
         */
        private String key;
        /**
         * Token passed to UploadManager.put to authorise the upload.
         */
        private String uptoken;
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        public String getKey() {
            return key;
        }

        public String getUptoken() {
            return uptoken;
        }

        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setUptoken(String uptoken) {
            this.uptoken = uptoken;
        }


        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }
    }

    private Integer code;
    private String desc;

    /**
     * uploadImage calls getResult().getKey() directly, so the response must contain a result.
     */
    private Result result;
    /**
     * Holds top-level properties without a dedicated field. getAdditionalProperties returns this
     * live map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public Result getResult() {
        return result;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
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

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
