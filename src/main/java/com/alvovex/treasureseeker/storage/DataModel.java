/*
 * Holds column-name constants for the local user table, so queries can name columns without
 * literal strings. Each value matches a column created by MyDBHelper.
 */
package com.alvovex.treasureseeker.storage;

public class DataModel {
    /**
     * The fields are compile-time constants, so they can be read as DataModel.User.X without an
     * instance even though User is an inner class.
     */
    public class User{
        public static final String TABLE_NAME = "user";
        public static final String _ID = "_id";
        public static final String BIRTHDAY = "birthday";
        public static final String GENDER = "gender";
        public static final String HEADICON = "headIcon";
        public static final String HEADICONMD5 = "headIconMd5";
        public static final String HEIGHT = "height";
        public static final String HXID = "hxId";
        public static final String INTEREST = "interest";
        public static final String NICKNAME = "nickname";
        public static final String POIID = "poiId";
        public static final String SCORE = "score";
        public static final String SIGNATURE = "signature";
        public static final String TIMELOCATION = "timeLocation";
        public static final String TOTALDISTANCE = "totalDistance";
        public static final String USERID = "userId";
        public static final String WEIGHT = "weight";
    }
}
