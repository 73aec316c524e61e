/*
 * Lets the user pick a route over a map's points while creating an activity, then returns it to
 * the caller. onCreate sets up the AMap view and listeners and then requests the map details. When
 * they arrive, the map picture is downloaded and laid over the map as a ground overlay; then
 * either the first recommended route is drawn or, if the map has none, every point is shown for
 * manual picking. The recommend and custom buttons switch lineMode and redraw markers and
 * polylines, while marker taps in custom mode build selectedPoints, polylines and totalDistance
 * one step at a time. The OK button returns map_id, map_name, line and total_distance as the
 * activity result.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.map.ResultGetMapDetailParams;
import com.alvovex.treasureseeker.logic.http.map.MapBizManager;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.map.GetMapDetailParams;
import com.alvovex.treasureseeker.model.item.Point;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 创建活动时，选择地图路线的界面
 */
public class Create_ChooseLineActivity extends BaseActivity
        implements View.OnClickListener, AMap.OnMarkerClickListener {
    private static final String logTag = Create_ChooseLineActivity.class.getSimpleName();
    /**
     * Taken from the "map_id" extra, 0 when absent; sent with the detail request and returned in
     * the result.
     */
    private int mapId;
    private TextView recommendView1;
    private TextView recommendView2;
    private TextView defineView;

    private MapView mapView;
    private AMap aMap;
    private GroundOverlay groundOverlay;
    /**
     * Assigned when the detail request returns a result; mode switches, marker taps and point
     * lookups all read its map.points, so it must be set before they run.
     */
    private ResultGetMapDetailParams mapDetail;
    /**
     * One entry per recommended route, each a comma-separated list of point ids, e.g. "3,5,8;2,4"
     * gives two routes. Stays null when the map has none, which makes both recommend buttons do
     * nothing.
     */
    private String[] recommendLines;
    /**
     * Comma-separated point ids of the route currently shown, which OK returns; set to "" by
     * showAllPoints and rebuilt from selectedPoints on OK in custom mode.
     */
    private String lineIds;
    /**
     * Running length of the current route, summed from AMapUtils.calculateLineDistance per
     * segment; drawLineMarkers and showAllPoints reset it, marker taps add or subtract one
     * segment.
     */
    private float totalDistance;

    /**
     * 当前模式 1：显示第一个推荐路线 2：显示第二个推荐路线 3：用户自定义
     */
    private int lineMode = 3;

    /**
     * 地图图片地址
     */
    private String mapPicUrl;

    /**
     * 标注数组
     */
    private List<Marker> markers;

    /**
     * 用户自定义线路所选的点
     */
    private ArrayList<Point> selectedPoints = new ArrayList<Point>();


    /**
     * 线路线段数组
     */
    private List<Polyline> polylines = new ArrayList<Polyline>();


    /**
     * 找到点的经纬度
     *
     * @param pointId 点Id
     */
    private LatLng findPointLatLng(int pointId) {
        // Stays null when no point in mapDetail has this id.
        LatLng pointLatLng = null;

        // Linear scan over the map's points; the first point with a matching id wins.
        int length = mapDetail.map.points.size();
        for (int i = 0; i < length; i++) {
            Point point = mapDetail.map.points.get(i);
            if (point.pointId == pointId) {
                String location = point.dxLocation;
                // dxLocation holds "longitude,latitude", so index 1 is latitude: "116.40,39.91"
                // becomes LatLng(39.91, 116.40).
                String[] split = location.split(",");
                double latitude = Double.parseDouble(split[1]);
                double longitude = Double.parseDouble(split[0]);
                pointLatLng = new LatLng(latitude, longitude);
                break;
            }
        }

        return pointLatLng;
    }

    /**
     * Reads the title and picture URL from the launching intent; must run before bindListeners,
     * which attaches listeners to the three views found here.
     */
    private void initViews() {
        //显示地图名
        TextView titleView = (TextView) findViewById(R.id.title);
        String mapName = getIntent().getStringExtra("map_name");
        if (!TextUtils.isEmpty(mapName)) {
            titleView.setText(mapName);
        }

        // Kept until the detail request succeeds, when loadMapImage downloads it.
        mapPicUrl = getIntent().getStringExtra("map_pic");

        recommendView1 = (TextView) findViewById(R.id.recommend1);
        recommendView2 = (TextView) findViewById(R.id.recommend2);
        defineView = (TextView) findViewById(R.id.define);
    }

    /**
     * 在地图上加入图片层
     *
     * @param overlayBitmap 图片
     */
    private void drawGroundOverlay(Bitmap overlayBitmap) {
        // 设置地图中心点
        String center = mapDetail.map.center;
        // center uses the same "longitude,latitude" order as point locations; the camera jumps
        // there at zoom level 16 before the overlay is added.
        String[] split = center.split(",");
        double latitude = Double.parseDouble(split[1]);
        double longitude = Double.parseDouble(split[0]);
        CameraUpdate centerLatLng = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
        aMap.moveCamera(centerLatLng);

        // 设置显示边界
        String bound = mapDetail.map.bound;
        // bound holds two corners as "lng,lat;lng,lat"; both go into a LatLngBounds builder, which
        // spans whatever two points it is given, so their order does not matter.
        String[] split1 = bound.split(";");

        String[] split2 = split1[0].split(",");
        double latitude1 = Double.parseDouble(split2[1]);
        double longitude1 = Double.parseDouble(split2[0]);

        String[] split3 = split1[1].split(",");
        double latitude2 = Double.parseDouble(split3[1]);
        double longitude2 = Double.parseDouble(split3[0]);

        LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder()
                .include(new LatLng(latitude1, longitude1))
                .include(new LatLng(latitude2, longitude2));

        // 生成底层
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(overlayBitmap);
        // The picture is centred on its anchor, stretched over the bounds and drawn with
        // transparency 0.1 so the base map shows slightly through it.
        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                .anchor(0.5f, 0.5f)
                .transparency(0.1f)
                .image(bitmapDescriptor)
                .positionFromBounds(latLngBounds.build());

        groundOverlay = aMap.addGroundOverlay(groundOverlayOptions);
    }

    /**
     * 绘制标注数组
     *
     * @param lineId 绘制标注点的位置，为点Id列表按顺序的拼接字符串 格式为：ID0,ID1,ID2...
     */
    private void drawLineMarkers(String lineId) {
        // An empty id string leaves markers, polylines, totalDistance and lineIds untouched.
        if (!TextUtils.isEmpty(lineId)) {
            // 清空当前点
            if (markers != null) {
                // Only the list is emptied; markers already on the map are taken off by
                // removeMarkers, which onClick calls before redrawing.
                markers.clear();
            } else {
                markers = new ArrayList<Marker>();
            }

            // The lines themselves were already taken off the map by removePolylines in onClick.
            polylines.clear();

            // 清空总距离
            totalDistance = 0.0f;

            // 重新赋值
            this.lineIds = lineId;


            // 添加标注
            String[] ids = lineId.split(",");
            // Grows with each point so the camera can fit every point drawn so far.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            LatLng previousPoint = null;
            LatLng currentPoint = null;
            // Trace for "3,5,8": point 3 gets a marker only, 5 gets a marker and segment 3-5, 8
            // gets a marker and segment 5-8; totalDistance ends as d(3,5) + d(5,8), with three
            // markers and two polylines stored.
            for (int i = 0; i < ids.length; i++) {
                // The first id has no predecessor, so it takes the else branch and draws no
                // segment.
                if (previousPoint != null) {
                    // 根据Id查找点
                    currentPoint = findPointLatLng(Integer.parseInt(ids[i]));
                    // 实例化一个MarkerOptions
                    MarkerOptions options = new MarkerOptions()
                            .anchor(0.5f, 0.5f)
                            .position(currentPoint)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.line_target)))
                            .draggable(true);

                    Marker marker = aMap.addMarker(options);
                    markers.add(marker);

                    // 设置当前点的样式
                    selectMarkerView(marker, i, ids.length);

                    // The dimension is rounded to whole pixels, e.g. 4.6 px becomes 5.
                    int lineWidth = (int) (getResources().getDimension(R.dimen.select_map_line_width) + 0.5f);
                    // 绘制线段
                    Polyline polyline = aMap.addPolyline(new PolylineOptions().
                            add(previousPoint, currentPoint).
                            geodesic(true).
                            width(lineWidth).
                            geodesic(true).
                            color(getResources().getColor(R.color.bg_common_orange)));

                    // Segments are kept in draw order, so the newest one is last.
                    polylines.add(polyline);

                    // 计算距离
                    if (previousPoint != null && currentPoint != null) {
                        totalDistance += AMapUtils.calculateLineDistance(previousPoint, currentPoint);
                    }

                    builder.include(currentPoint);
                } else {
                    // 根据Id查找点
                    currentPoint = findPointLatLng(Integer.parseInt(ids[i]));
                    // 实例化一个MarkerOptions
                    MarkerOptions options = new MarkerOptions()
                            .anchor(0.5f, 0.5f)
                            .position(currentPoint)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.line_target)))
                            .draggable(true);

                    Marker marker = aMap.addMarker(options);
                    markers.add(marker);

                    // 设置当前点的样式
                    selectMarkerView(marker, i, ids.length);

                    builder.include(currentPoint);
                }

                // The camera is refitted with 10 px padding on every iteration, so after the loop
                // it frames the whole route.
                LatLngBounds latLngBounds = builder.build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));

                // 把当前点设为上一个点
                previousPoint = currentPoint;
            }
        }
    }

    /**
     * 点是否已经被添加
     */
    private boolean isPointSelected(Point point) {
        // Compares by pointId, so a different Point object with the same id counts as selected.
        for (Point selectedPoint : selectedPoints) {
            if (selectedPoint.pointId == point.pointId) {
                return true;
            }
        }

        return false;
    }


    /**
     * Needs aMap and the three text views, so onCreate calls it after initMap and initViews.
     */
    private void bindListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        recommendView1.setOnClickListener(this);
        recommendView2.setOnClickListener(this);
        defineView.setOnClickListener(this);

        aMap.setOnMarkerClickListener(this);
    }

    /**
     * 加载地图详情
     */
    private void loadMapDetail() {
        mapId = getIntent().getIntExtra("map_id", 0);

        // 请求地图详情
        GetMapDetailParams requestParams = new GetMapDetailParams();
        // The token comes from stored preferences, an empty string when none is stored.
        requestParams.token = SPreference.getInstance().getValue("token", "");
        requestParams.mapId = mapId;
        // The callback moves to the UI thread before touching views or starting the image
        // download.
        MapBizManager.getInstance().getMapDetail(requestParams, new IResultCallBack() {
            @Override
            public void onResultBack(final BaseResultParams params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is reported as a network failure and nothing is drawn.
                        if (null == params) {
                            showToast("网络异常6");
                        } else {
                            mapDetail = (ResultGetMapDetailParams) params;
                            // Code 0 means success; any other code shows the server's desc text
                            // and stops here, leaving the map without overlay or markers.
                            if (0 == mapDetail.code) {
                                if(!TextUtils.isEmpty(mapDetail.map.recommands)){
                                    // The recommend/custom button bar is only revealed when the
                                    // map has recommended routes.
                                    findViewById(R.id.bottom_button_layout).setVisibility(View.VISIBLE);
                                }

                                // mapDetail is assigned before this call because the image
                                // callback reads it.
                                loadMapImage();
                            } else {
                                showToast(mapDetail.desc);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Guarded so the map object is fetched from the view and configured only once.
        if (aMap == null) {
            aMap = mapView.getMap();

            // 显示比例尺
            aMap.getUiSettings().setScaleControlsEnabled(true);
            // 显示指南针
            aMap.getUiSettings().setCompassEnabled(true);
        }
    }

    /**
     * 加载地图图片
     */
    private void loadMapImage() {
        // Max width and height of 0 ask Volley for the image at its full decoded size; RGB_565
        // stores two bytes per pixel and no alpha.
        ImageRequest imageRequest = new ImageRequest(mapPicUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Any exception while parsing the center, bound, point or route strings or while
                // drawing lands in the catch and is shown as a network error. With no
                // recommendations lineMode keeps its default of 3, so the points shown by
                // showAllPoints can be tapped into a custom route.
                try {
                    // 绘制图层
                    drawGroundOverlay(response);

                    // 推荐线路
                    if (!TextUtils.isEmpty(mapDetail.map.recommands)) {
                        recommendLines = mapDetail.map.recommands.split(";");
                        // 更改线路模式
                        lineMode = 1;

                        // The first route is drawn at once, which is why the mode is set to 1
                        // rather than the field's default of 3.
                        drawLineMarkers(recommendLines[0]);
                        // With a single recommended route the second recommend button is hidden.
                        if (recommendLines.length < 2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recommendView2.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        // 显示所有点
                        showAllPoints();
                    }
                } catch (Exception e) {
                    showToast("网络异常！！！");
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            // A failed image download draws no overlay and no markers, and shows a message.
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络异常！！！");
            }
        });

        // The request goes to the application's queue and is cancelled in onDestroy.
        imageRequest.setTag(this);
        MyApplication.getInstance().getRequestQueue().add(imageRequest);
    }

    /**
     * 显示所有点
     */
    private void showAllPoints() {
        // Only the list is emptied before being replaced below; markers already on the map are
        // removed by removeMarkers in onClick.
        if (markers != null) {
            markers.clear();
        }
        // 清空总距离
        totalDistance = 0.0f;

        // An empty id string means no route is drawn yet; custom mode rebuilds it on OK.
        lineIds = "";

        LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();

        // 循环点，把所有点添加入地图
        ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
        // Markers are built in the same order as mapDetail.map.points, which onMarkerClick relies
        // on to map a tapped marker's index back to its point.
        int size = mapDetail.map.points.size();
        for (int i = 0; i < size; i++) {
            String dXLocation = mapDetail.map.points.get(i).dxLocation;
            String[] split = dXLocation.split(",");
            double latitude = Double.parseDouble(split[1]);
            double longitude = Double.parseDouble(split[0]);

            LatLng currentPoint = new LatLng(latitude, longitude);
            // 实例化一个MarkerOptions
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(currentPoint)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.line_target)))
                    .draggable(true);

            latLngBounds.include(currentPoint);
            markerOptions.add(options);
        }

        // All markers are added in one batch, and the returned list replaces markers.
        markers = aMap.addMarkers(markerOptions, true);

        // With no points there is nothing to fit, so the camera only moves when at least one point
        // exists.
        if (size > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 10));
        }
    }

    /**
     * 删除标注点
     */
    private void removeMarkers() {
        // Takes each marker off the map but keeps the list; drawLineMarkers and showAllPoints
        // reset it afterwards.
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
    }

    /**
     * Unlike removeMarkers, this also empties the list, so segment removal in onMarkerClick starts
     * from nothing.
     */
    private void removePolylines() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.ok:
                // Custom routes need at least three picked points; recommended routes are returned
                // as they are.
                if (3 == lineMode) {
                    if (selectedPoints.size() < 3) {
                        showToast("请至少选择三个点！");
                        return;
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("map_id", mapId);

                String mapName = getIntent().getStringExtra("map_name");
                intent.putExtra("map_name", mapName);

                // Trace: picked ids 4, 7, 9 give lineIds "4,7,9"; no comma follows the last id.
                if (3 == lineMode) {
                    lineIds = "";
                    int size = selectedPoints.size();
                    for (int i = 0; i < size; i++) {
                        lineIds = lineIds += selectedPoints.get(i).pointId;
                        if (i < size - 1) {
                            lineIds += ",";
                        }
                    }
                }

                LogUtil.i(logTag, "line： " + lineIds);
                intent.putExtra("line", lineIds);
                // The distance is truncated to an int, e.g. 1234.8 becomes 1234.
                intent.putExtra("total_distance", (int) totalDistance);

                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.recommend1:
                // Ignored when there is no route or route 1 is already shown, so repeated taps
                // don't redraw.
                if (recommendLines == null || recommendLines.length < 1 || 1 == lineMode) {
                    return;
                }

                // 设置样式
                recommendView1.setTextColor(getResources().getColor(R.color.white));
                recommendView1.setBackgroundResource(R.color.recommend_selected_bg);
                recommendView2.setTextColor(getResources().getColor(R.color.recommend_default_text_color));
                recommendView2.setBackgroundResource(R.color.recommend_default_bg);
                defineView.setTextColor(getResources().getColor(R.color.recommend_default_text_color));
                defineView.setBackgroundResource(R.color.recommend_default_bg);

                // 更换数据匹配
                if (aMap != null) {
                    // Old markers and segments come off the map before the route is redrawn, since
                    // drawLineMarkers only empties the lists.
                    removeMarkers();
                    removePolylines();

                    // 更改线路模式
                    lineMode = 1;
                    // 第一条推荐线路
                    drawLineMarkers(recommendLines[0]);
                }
                break;
            case R.id.recommend2:
                // Ignored unless a second route exists and it is not already shown.
                if (recommendLines == null || recommendLines.length < 2 || 2 == lineMode) {
                    return;
                }

                // 设置样式
                recommendView1.setTextColor(getResources().getColor(R.color.recommend_default_text_color));
                recommendView1.setBackgroundResource(R.color.recommend_default_bg);
                recommendView2.setTextColor(getResources().getColor(R.color.white));
                recommendView2.setBackgroundResource(R.color.recommend_selected_bg);
                defineView.setTextColor(getResources().getColor(R.color.recommend_default_text_color));
                defineView.setBackgroundResource(R.color.recommend_default_bg);

                // 更换数据匹配
                if (aMap != null) {
                    removeMarkers();
                    removePolylines();

                    // 更改线路模式
                    lineMode = 2;

                    // 第二条推荐线路
                    drawLineMarkers(recommendLines[1]);
                }
                break;
            case R.id.define:
                // Needs mapDetail because showAllPoints reads its points; tapping while already in
                // custom mode keeps the current picks.
                if (mapDetail == null || 3 == lineMode) {
                    return;
                }

                // 更换数据匹配
                removeMarkers();
                // After the map is cleared the pick list is emptied too, so the custom route
                // starts over along with totalDistance.
                removePolylines();

                // 清空以选则的点
                selectedPoints.clear();


                // 更改线路模式
                lineMode = 3;

                // 设置样式
                recommendView1.setTextColor(getResources().getColor(R.color.recommend_default_text_color));
                recommendView1.setBackgroundResource(R.color.recommend_default_bg);
                recommendView2.setTextColor(getResources().getColor(R.color.recommend_default_text_color));
                recommendView2.setBackgroundResource(R.color.recommend_default_bg);
                defineView.setTextColor(getResources().getColor(R.color.white));
                defineView.setBackgroundResource(R.color.recommend_selected_bg);

                // 显示所有点
                showAllPoints();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView.onCreate must run before initMap fetches the map from it; loadMapDetail comes
        // last because its callback uses aMap and the views and listeners set up before it.
        super.onCreate(savedInstanceState);

        // 设置窗体内容
        setContentView(R.layout.activity_choose_map_line);

        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.choose_line_map);
        // 在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);

        initMap();
        initViews();
        bindListeners();

        // 请求地图详情
        loadMapDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued requests tagged with this activity, i.e. the map image download, so its
        // callback is not delivered after the screen is gone.
        MyApplication.getInstance().getRequestQueue().cancelAll(this);
        mapView.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps only change anything in custom mode; in modes 1 and 2 the route is fixed.
        switch (lineMode) {
            case 1:
            case 2:

                break;
            case 3:
                int markerCount = markers.size();
                // markers and mapDetail.map.points share order after showAllPoints, so the tapped
                // marker's index i picks its point.
                for (int i = 0; i < markerCount; i++) {
                    Marker preMarker = markers.get(i);
                    if (marker.equals(preMarker)) {
                        // 查找当前点
                        Point point = mapDetail.map.points.get(i);

                        // 如果该点已经被添加
                        if (isPointSelected(point)) {
                            // 如果该点为最后一个点，则删除
                            Point lastPoint = selectedPoints.get(selectedPoints.size() - 1);
                            // Only the most recently picked point can be removed. Trace: with A,
                            // B, C picked, tapping C subtracts d(B, C), removes the last segment
                            // and drops C; tapping B instead changes nothing.
                            if (point.pointId == lastPoint.pointId) {
                                // 删除当前点的线段（上一个点为倒数第二个已选点）
                                LatLng previousPoint = selectedPoints.size() > 1
                                        ? findPointLatLng(selectedPoints.get(selectedPoints.size() - 2).pointId)
                                        : null;
                                LatLng currentPoint = findPointLatLng(point.pointId);

                                // 计算距离
                                if (previousPoint != null && currentPoint != null) {
                                    totalDistance -= AMapUtils.calculateLineDistance(previousPoint, currentPoint);
                                }

                                // The newest segment is last in polylines and belongs to the point
                                // being removed.
                                if (polylines.size() > 0) {
                                    Polyline polyline = polylines.remove(polylines.size() - 1);
                                    polyline.remove();
                                }

                                // 回复当前点的样式
                                setDefaultMarkerView(marker);

                                // 清除当前标记点
                                selectedPoints.remove(lastPoint);
                            }

                            return false;
                        }

                        // The first pick draws no segment; each later pick joins the previous last
                        // pick to this point and adds that length.
                        if (selectedPoints.size() > 0) {
                            // 连接最后一个点到当前点的线段
                            LatLng previousPoint = findPointLatLng(selectedPoints.get(selectedPoints.size() - 1).pointId);
                            LatLng currentPoint = findPointLatLng(point.pointId);

                            int lineWidth = (int) (getResources().getDimension(R.dimen.select_map_line_width) + 0.5f);
                            // 绘制线段
                            Polyline polyline = aMap.addPolyline(new PolylineOptions().
                                    add(previousPoint, currentPoint).
                                    geodesic(true).
                                    width(lineWidth).
                                    geodesic(true).
                                    color(getResources().getColor(R.color.bg_common_orange)));
                            polylines.add(polyline);

                            // 计算距离
                            if (previousPoint != null && currentPoint != null) {
                                totalDistance += AMapUtils.calculateLineDistance(previousPoint, currentPoint);
                            }
                        }

                        // 加入当前点到选择点列表
                        selectedPoints.add(point);
                        // 设置当前点的样式
                        selectMarkerView(marker, selectedPoints.size() - 1);
                        // The marker was styled with its 0-based position in the pick order; the
                        // loop stops at the first matching marker.
                        break;
                    }
                }
                break;
        }

        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }

    // 以下为生命周期管理回调
    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle step is forwarded to the MapView, which needs these calls to manage its
        // own resources.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its state in the bundle it later receives in onCreate.
        mapView.onSaveInstanceState(outState);
    }

}
