/*
 * Runs an individual treasure-hunt race on an AMap map: it loads the activity's info, tracks the
 * user's location and moves through an ordered line of points. Location fixes from the AMap client
 * arrive in onLocationChanged, which measures the distance to the current target and shows that
 * point's photo or posts message 111 when the user is close enough. Markers are placed one at a
 * time by addMaker, so mMarkerList.size() records progress through
 * mResultGetActiveInfoParams.line. PointReporter's success callback saves the reached point and
 * places the next marker. A status of 1 means the race is under way and leaving it needs
 * confirmation; 2 means it is finished.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.model.item.Map;
import com.alvovex.treasureseeker.model.item.Point;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.Create_ChooseJoinSeekerActivity;
import com.alvovex.treasureseeker.util.CommonUtil;
import com.alvovex.treasureseeker.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 个人赛 逻辑 [挑战个人赛界面]
 */
public class RaceIndividualActivity extends BaseActiveActivity implements View.OnClickListener,
        AMapLocationListener, AMap.OnMapScreenShotListener, LocationSource{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reporter is created before the views and the info request so that its callback
        // exists once points start being reported.
        pointReporter = new PointReporter();
        initViews(savedInstanceState,this, true, true);
        // Activity info is fetched asynchronously through mHandler, so mResultGetActiveInfoParams
        // can still be null while early location fixes arrive; later methods guard against this.
        getActiveInfo(mHandler);
        //初始化音频播放器
        initSoundPool();
        initSignInViews();
    }

    /**
     * 初始化签到寻宝界面
     */
    private void initSignInViews() {
        findViewById(R.id.active_close).setOnClickListener(this);
        findViewById(R.id.attend).setOnClickListener(this);
        findViewById(R.id.active_info_up_down).setOnClickListener(this);
        mDetailShare.setOnClickListener(this);
        mDetailTreasure.setOnClickListener(this);
        mDetailComment.setOnClickListener(this);
    }

    /**
     * 激活定位
     *
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener mListener) {
        this.mListener = mListener;
        // The client is built only on the first activation; calling this again just replaces the
        // listener, and no second client is started.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(mLocationOption);
            if (aMap != null) {
                aMap.setLocationSource(this);// 设置定位监听
                aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
                aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
                aMap.setMyLocationStyle(new MyLocationStyle()
                        .myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE));// 设置定位的类型为定位模式
                aMap.getUiSettings().setCompassEnabled(false);
            }
            mLocationClient.startLocation();
            // If the activity info has already loaded, the camera is centred on the map's centre
            // at zoom 16. The centre is stored as "lng,lat", so index 1 is the latitude and index
            // 0 the longitude.
            if (mResultGetActiveInfoParams != null) {
                Map map = mResultGetActiveInfoParams.map;
                if (map != null) {
                    String []center = map.center.split(",");
                    double lat = Double.parseDouble(center[1]);
                    double lng = Double.parseDouble(center[0]);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),16));
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // While a race is in progress, Back shows the exit confirmation instead of closing
                // the screen. Returning true consumes the key-down so the default back handling
                // never runs.
                if (mResultGetActiveInfoParams != null && mResultGetActiveInfoParams.status == 1) {
                    showExitDialog();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 计算当前位置到当前签到点的距离，无线路时返回-1
     */
    private float initHandler() {
        // The result stays -1 when there is no line; callers treat a negative value as no target.
        float distance = -1;
        if (mResultGetActiveInfoParams != null && mResultGetActiveInfoParams.line != null
                && mResultGetActiveInfoParams.line.size() != 0) {
            // The target is the point whose marker was placed last. With 3 markers this is
            // line.get(2); with no markers the index is clamped to 0, so the first point becomes
            // the target.
            int markerSize = mMarkerList.size() - 1;
            if (markerSize < 0) {
                markerSize = 0;
            }
            // Line locations are stored as "lng,lat", the same layout as the map centre.
            String[] location = mResultGetActiveInfoParams.line.get(markerSize).location.split(",");
            double keyLatitude = Double.parseDouble(location[1]);
            double keyLongitude = Double.parseDouble(location[0]);
            distance = AMapUtils.calculateLineDistance(new LatLng(keyLatitude, keyLongitude),
                    new LatLng(latCurrent, lngCurrent));
        }
        return distance;
    }

    @Override
    public void deactivate() {
        // The client is destroyed and nulled, so a later activate builds a fresh one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * 点击事件
     *
     * @param view 事件对象
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.active_close:
                // The close button follows the same rule as Back: confirm while the race is
                // running, otherwise finish directly.
                if (mResultGetActiveInfoParams != null && mResultGetActiveInfoParams.status == 1) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            case R.id.active_info_up_down:
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                // The info panel slides by 75% of the screen height; on a 1920-pixel-high display
                // this is 1920*75/100 = 1440 pixels.
                int moveHeight = metric.heightPixels*75/100;
                animationDialog(moveHeight, isShow);
                break;
            case R.id.share:
                // The progress indicator stays up until the screenshot callback posts message 106
                // or 107.
                showProgress(getString(R.string.capturing));
                aMap.getMapScreenShot(this);
                break;

            case R.id.treasurer:
                Intent intentChoosejoin=new Intent(this,
                        Create_ChooseJoinSeekerActivity.class);
                intentChoosejoin.putExtra("activityId",mActivityId);
                startActivity(intentChoosejoin);
                break;
            case R.id.comment:
                Intent intentComment=new Intent(this,
                        CommentActivity.class);
                intentComment.putExtra("activityId",mActivityId);
                startActivity(intentComment);
                break;
            case R.id.attend:
                //先判断用户是否已经登陆
                String token = SPreference.getInstance().getValue("token", "");
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    //如果用户已经登陆，则请求签到
                    attendActive();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    /**
     * 保存地图截屏并分享
     *
     * @param bitmap 地图截屏
     * @param status
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
        // The file name contains a second-resolution timestamp, so two captures within the same
        // second write to the same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.getDefault());
        if (null == bitmap) {
            return;
        }
        // The PNG is written to the capture directory; quality 100 has no effect on lossless PNG
        // output.
        String path = CommonUtil.getCaptureDir() + File.separator + "capture_"
                + dateFormat.format(new Date()) + ".png";
        try {
            FileOutputStream fos = new FileOutputStream(path);
            boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Sharing starts only when compression succeeded. Message 106 reports success and 107
            // reports failure, including when the file cannot be opened.
            if (result) {
                mHandler.sendEmptyMessage(106);
                CommonUtil.shareMsg(this, getString(R.string.share_to), path);
            } else {
                mHandler.sendEmptyMessage(107);
            }
        } catch (FileNotFoundException e) {
            mHandler.sendEmptyMessage(107);
        }
    }


    /**
     * 改变地图中的经纬度
     *
     * @param location 经纬度
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Fixes are ignored when location is deactivated (mListener is null) or when the activity
        // info has not loaded yet, because the distance needs the line.
        if (mListener == null || location == null) {
            return;
        }
        if (location.getErrorCode() == 0) {
            if (mResultGetActiveInfoParams==null){
                return;
            }
            latCurrent = location.getLatitude();
            lngCurrent = location.getLongitude();
            mDistance = initHandler();
            LogUtil.i(TAG, "distance: " + mDistance);
            // Before the race starts, the fix is only passed on to the map's location layer.
            if (!isStarted) {
                mListener.onLocationChanged(location);
            } else {
                onLocationChanged(lngCurrent,latCurrent);
                // Checks run only within 1000 m of the target. With exactly one marker (the start
                // point), its photo is shown anywhere within 1000 m. Once later markers exist, the
                // photo appears only within 50 m and is hidden otherwise. For example, at 120 m
                // from the second point it is hidden.
                if (mDistance >= 0 && mDistance <= 1000) {
                    int markerSize = mMarkerList.size();
                    if (markerSize == 1) {
                        if (mDistance <= 1000) {
                            int index = mMarkerList.size() - 1;
                            showPhoto(mResultGetActiveInfoParams.line.get(index));
                        } else {
                            hidePhoto();
                        }
                    } else if (markerSize > 1) {
                        if (mDistance <= 50) {
                            int index = mMarkerList.size() - 1;
                            showPhoto(mResultGetActiveInfoParams.line.get(index));
                        } else {
                            hidePhoto();
                        }
                    }
                    // Message 111 is posted when the user is strictly between 0 and 50 m away.
                    // hasMessages keeps repeated fixes from queuing duplicates while one is
                    // pending.
                    if (mDistance > 0 && mDistance < 50) {
                        if (!mHandler.hasMessages(111)) {
                            mHandler.sendEmptyMessage(111);
                        }
                    }
                }
                mListener.onLocationChanged(location);
            }
        } else {
            String errText = "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo();
            Log.e("AmapErr", errText);
            showToast(errText);
        }
    }

    @Override
    protected Point getPoint(int index) {
        return null;
    }

    @Override
    protected void addMaker() {
        // Nothing is added once every line point has a marker or the race is finished.
        if (mMarkerList.size() == mResultGetActiveInfoParams.line.size() || mResultGetActiveInfoParams.status == 2) {
            return;
        }
        LatLng forwardPoint = null;
        // The current marker count is the index of the next point to place. Markers use each
        // point's dxLocation, also "lng,lat", rather than its location field.
        int index = mMarkerList.size();
        // From the second marker on, the previous point is kept so the two can be joined by a
        // segment.
        if (index > 0) {
            String forwardLocation = mResultGetActiveInfoParams.line.get(index - 1).dxLocation;
            String []forwardLoc = forwardLocation.split(",");
            double forwardLatitude = Double.parseDouble(forwardLoc[1]);
            double forwardLongitude = Double.parseDouble(forwardLoc[0]);
            forwardPoint = new LatLng(forwardLatitude,forwardLongitude);
        }
        String curLocation = mResultGetActiveInfoParams.line.get(index).dxLocation;
        String []curLoc = curLocation.split(",");
        double currentLatitude = Double.parseDouble(curLoc[1]);
        double currentLongitude = Double.parseDouble(curLoc[0]);
        LatLng marker = new LatLng(currentLatitude, currentLongitude);
        MarkerOptions markerOptions = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(marker)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.line_target)))
                .draggable(true);
        Marker marker1 = aMap.addMarker(markerOptions);
        mMarkerList.add(marker1);
        // The new marker is styled by its position in the line, using its zero-based index and the
        // line length.
        selectMarkerView(marker1, mMarkerList.size()-1, mResultGetActiveInfoParams.line.size());
        if (forwardPoint != null) {
            LatLng newPoint = new LatLng(currentLatitude,currentLongitude);
            // Adding 0.5 before the int cast rounds the dimension to the nearest pixel; for
            // example, 3.6 px becomes 4.
            int lineWidthPx = (int) (getResources().getDimension(R.dimen.select_map_line_width) + 0.5f);
            aMap.addPolyline((new PolylineOptions())
                    .add(forwardPoint, newPoint)
                    .geodesic(true)
                    .width(lineWidthPx)
                    .geodesic(true)
                    .color(getResources().getColor(R.color.bg_common_orange)));
        }
    }

    @Override
    protected void startTreasure() {
        float distance = initHandler();
        // More than 1000 m from the current target starts navigation instead of the race. A
        // distance of -1 (no line) falls into the race branch.
        if (distance > 1000) {
            startNavi();
        } else {
            mPrompt.setText(getString(R.string.treasure_seeking));
            aMap.setMyLocationStyle(new MyLocationStyle()
                    .myLocationType(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE));
            aMap.setMyLocationEnabled(true);
            mDetailLayout.setVisibility(View.GONE);
            mStartCount = 0;
            // The camera jumps to the last known fix at zoom 23, with the map rotating to follow
            // heading.
            LatLng latLng = new LatLng(latCurrent, lngCurrent);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 23));
            int length = mMarkerList.size();
            // If markers already exist, for example on a resumed race, the timer and progress
            // updates restart immediately; otherwise they start when the first point is reported.
            if (length > 0) {
                loadActiveMap();
                startTraceTimer();
            }
            isStarted = true;
            // The first call places the start point's marker; later markers are added by
            // PointReporter.
            addMaker();
            // Setting status to 1 turns on the exit confirmation for Back and close.
            mResultGetActiveInfoParams.status = 1;
        }
    }

    @Override
    protected int getReachPointCount() {
        int length;
        // While the race runs, the last marker is the target not yet reached, so it is excluded;
        // after finishing, every marker counts. For example, 4 markers give 3 while running and 4
        // when finished.
        if (mResultGetActiveInfoParams.status == 2) {
            length = mMarkerList.size();
        } else {
            length = mMarkerList.size() - 1;
        }
        return length;
    }


    /**
     * 记录开始时间并启动进度更新
     */
    private void loadActiveMap() {
        // The start time is set only if it is unset, so resuming a race keeps its original start.
        if (mResultGetActiveInfoParams.startTime <= 0) {
            mResultGetActiveInfoParams.startTime = timeStamp.getTimeStamp();
        }
        // Posting mProcessRunnable starts the progress updates; loadActiveMap may be called from
        // both startTreasure and the first point report.
        mHandler.post(mProcessRunnable);
    }

    /**
     * 点上报逻辑
     */
    private class PointReporter extends AbsPointReporter {
        @Override
        protected void reportPointSuccess() {
            // One marker means the start point was just reached, which begins timing and posts
            // 108. Reaching the marker count equal to the line length posts 110 for the last
            // point; any other point posts 109.
            if (mMarkerList.size() == 1) {
                startTraceTimer();
                loadActiveMap();
                mHandler.sendEmptyMessage(108);
            } else if (mMarkerList.size() == mResultGetActiveInfoParams.line.size()) {
                mHandler.sendEmptyMessage(110);
            } else {
                mHandler.sendEmptyMessage(109);
            }
            // The reached point is the one matching the last marker. Saving and reporting it
            // happen before addMaker grows the list; addMaker returns without change after the
            // last point.
            int index = mMarkerList.size() - 1;
            Point point = mResultGetActiveInfoParams.line.get(index);
            saveReachedPoint(point);
            reportReachPoint();
            addMaker();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
