/*
 * Holds the reply to an entry-fee payment request as a plain data model whose data member carries
 * either an Alipay order string or the separate fields of a WeChat prepay order. Its getters and
 * setters only store and return values, with no checking.
 */
package com.alvovex.treasureseeker.ui.activity.pay;

import com.alvovex.http.base.BaseModel;

/**
 * Reply of Pay.getEntryFee: an Alipay order string, or (orderString null) the fields of a WeChat
 * prepay order.
 */
public class OrderInfoBean extends BaseModel {

    /**
     * Stays null until setData is called, and getData returns it as is, so a caller must allow for
     * a null payload.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Every field is a String, timestamp included, so values pass through exactly as received,
     * with no number parsing here.
     */
    public static class DataBean {
        private String orderString;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        /**
         * Called packageValue because package is a reserved word in Java and cannot name a field.
         */
        private String packageValue;
        private String sign;

        public String getOrderString() {
            return orderString;
        }

        public void setOrderString(String orderString) {
            this.orderString = orderString;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
