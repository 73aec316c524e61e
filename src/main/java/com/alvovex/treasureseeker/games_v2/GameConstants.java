/*
 * Shared constants for the game package: race type codes, race status codes, map point display
 * types, attendance values, request codes, the permission list, sound codes, map app package
 * names, and location limits. GameRaceFactory switches on the race types and ActivityData turns
 * them into labels. The race classes and ActivityData compare against the status codes, and the
 * race classes write the point types into GamePoint. As interface fields they are all implicitly
 * public, static and final.
 */
package com.alvovex.treasureseeker.games_v2;

import android.Manifest;

/**
 * @desc: 游戏需要的常量
 */
public interface GameConstants {
    //接口调用状态码
    int RESPONSE_CODE_SUCCESS=0;
    //比赛类型常量
    int TYPE_PERSONAL_RACE=1;
    /**
     * These race type values are the cases GameRaceFactory maps to a race class; any other value
     * gets null there and the label 数据错误 in ActivityData.
     */
    int TYPE_POINT_RACE=2;
    int TYPE_FREEDOM_POINT_RACE=3;
    int TYPE_TEAM_RACE=4;
    //比赛状态
    int STATUS_START=0;
    int STATUS_RUNNING=1;
    /**
     * STATUS_FINISH is also set by ActivityData itself once every point of the line has been
     * reached.
     */
    int STATUS_FINISH=2;
    int STATUS_FAIL=3;
    //关键地图参数
    int MIN_MAP_ZOOM =15;//地图最小缩放级别
    //游戏常量
    int NAVIGATION_DISTANCE=1000;//导航距离
    int DISPLAY_MATCH_PIC_DISTANCE=50;
    //地图点类型
    int POINT_TYPE_START=0;//起点
    int POINT_TYPE_END=1;//终点
    int POINT_TYPE_PROCESSING=2;//普通点
    int POINT_TYPE_TRACE_START=3;//定位起点
    int POINT_TYPE_TRACE_END=4;//定位终点
    //参赛状态
    int ATTEND_STATUS_NOT=0;//报名未参加
    int ATTEND_STATUS_YES=1;//报名参加
    //拍照
    int ACTIVITY_REQUEST_CODE_MATCH=10;
    //权限申请
    int RC_PERMISSION=20;
    String[] perms={
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.REORDER_TASKS
    };
    //关于游戏音效
    int SOUND_GAMESTART=1;
    int SOUND_GAMESTART_ONE=2;
    int SOUND_GAMESTART_TWO=3;
    int SOUND_GAMESTART_THREE=4;
    int SOUND_REACH_ONE=5;
    int SOUND_REACH_ALL=6;
    int SOUND_SLOW_DISTANCE=25;
    int SOUND_QUICK_DISTANCE=15;
    int SOUND_DISTANCE_QUICK=8;
    int SOUND_DISTANCE_SLOW=7;
    int SOUND_MATCH_SUCCESS=9;

    /**
     * 地图包名
     */
    String APP_NAME_GOOGLE="com.google.android.apps.maps";
    String APP_NAME_BAIDU="com.baidu.BaiduMap";
    String APP_NAME_AMAP="com.autonavi.minimap";
    String APP_NAME_TENT="com.autonavi.minimap";
    /**
     * 定位精度与速度上限
     */
    float MAX_ACCURACY=40;
    int MAX_SPEED=20000;
}
