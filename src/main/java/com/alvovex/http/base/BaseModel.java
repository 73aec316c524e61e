/*
 * Holds the two fields common to every reply from the backend, a numeric code and its text
 * description, with plain getters and setters.
 */
package com.alvovex.http.base;

/**
 * 基类Model
 * <p>
 * 后台返回数据的公有字段，包含code和desc
 */
public class BaseModel {

    /**
     * 错误码
     */
    private int code;

    /**
     * code描述
     */
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
