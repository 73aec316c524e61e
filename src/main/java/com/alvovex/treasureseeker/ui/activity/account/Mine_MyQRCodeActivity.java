/*
 * Shows the logged-in user's nickname, gender icon, avatar and province-plus-city, and draws a QR
 * code that encodes the user id. loadUserInfo fills the views from UserInfoManager. It starts an
 * asynchronous reverse-geocode whose answer arrives in onRegeocodeSearched, and it spawns a thread
 * that builds the QR bitmap and posts it to the handler as message 1. The views must be bound and
 * the handler created before loadUserInfo runs, which is the order onCreate keeps.
 */
package com.alvovex.treasureseeker.ui.activity.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.message.FriendDetailActivity;
import com.alvovex.treasureseeker.util.LogUtil;
import com.alvovex.treasureseeker.util.QRCodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人信息及二维码界面
 */
public class Mine_MyQRCodeActivity extends BaseActivity implements
        View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    /** 参数名常量，表示二维码类型 */
    public static final String QRCODE_TYPE = "type";
    /** 参数值常量，表示二维码类型为好友资料 */
    public static final int QRCODE_TYPE_FRIEND_DETAIL = 1;
    /** 头像 */
    private ImageView avatarView;
    /** 昵称 */
    private TextView nicknameView;
    /** 性别 */
    private ImageView genderView;
    /** 位置 */
    private TextView locationView;
    /** 二维码 */
    private ImageView qrCodeView;
    /**
     * Created on the main thread in onCreate, so the bitmap built on the worker thread is set on
     * the view from the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /** 用户信息 */
    private UserInfo user;

    private void createHandler() {
        handler = new Handler() {
            // dispatchMessage is overridden instead of handleMessage, so every message goes
            // through this switch directly. Only what == 1 with a Bitmap in obj is acted on.
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // 将二位码显示到控件上
                    qrCodeView.setImageBitmap(bitmap);
                    break;

                }
            }
        };
    }

    /**
     * 初始化界面中需要显示的内容控件
     */
    private void bindViews() {
        // 初始化对应界面中的内容控件
        qrCodeView = (ImageView) findViewById(R.id.qrimg);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_qrcode);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nicknameView = (TextView) findViewById(R.id.nickname);
        genderView = (ImageView) findViewById(R.id.gender);
        locationView = (TextView) findViewById(R.id.location);
    }

    /**
     * 为界面中的有效控件添加监听事件
     */
    private void bindListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
    }

    /**
     * 加载界面中内容需要显示的数据内容，需要调用相关内容类和调用接口
     */
    private void loadUserInfo() {
        // 获取用户信息数据
        user = UserInfoManager.getInstance().getUser();
        // With no logged-in user there is nothing to show, so the screen closes before any view,
        // geocode or QR work starts.
        if (user == null) {
            finish();
            return;
        }
        // 将用户信息中的分项数据显示到界面中相应的控件上
        nicknameView.setText(user.nickname);
        if (user.gender == UserInfo.GENDER_FEMALE) {
            genderView.setImageResource(R.drawable.female);
        } else if (user.gender == UserInfo.GENDER_MALE) {
            genderView.setImageResource(R.drawable.male);
        } else {
            // Any value other than the two known genders hides the icon instead of showing a
            // default.
            genderView.setVisibility(View.GONE);
        }
        ImageCache.getInstance(this).displayImage(avatarView, user.headIcon,
                true);
        // 将用户信息中的经纬度按坐标查找地址信息，以获取相应位置信息
        if (!TextUtils.isEmpty(user.timeLocation)) {
            // 以冒号为节点分解字符串
            String[] str = user.timeLocation.split(":");

            // timeLocation must be two parts around one colon, with the second part being
            // "longitude,latitude". Anything else skips the lookup and the location view keeps its
            // layout text. For example, a second part of "116.4,39.9" gives longitude 116.4 and
            // latitude 39.9. That part must hold two comma-separated numbers for parsing to
            // succeed.
            if (str.length == 2) {
                double latitude = 0, longitude = 0;
                // 获取用户信息中时间地址组分中的地址部分
                String[] locations = str[1].split(",");
                // 地址格式为经度,纬度
                latitude = Double.parseDouble(locations[1]);
                longitude = Double.parseDouble(locations[0]);
                // 创建一个地理信息服务工具
                GeocodeSearch geocodeSearch = new GeocodeSearch(this);
                // 为该地理工具服务添加监听事件
                geocodeSearch.setOnGeocodeSearchListener(this);
                // 将坐标内容装载到RegeocodeQuery类对象中,并将对象添加到地址服务中运行
                geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
                        // 坐标内容：latitude(坐标点所在的纬度),longitude(坐标点所在的经度)
                        new LatLonPoint(latitude, longitude),
                        // 查询范围
                        200,
                        // 使用高德坐标系统
                        "autonavi"));

            }
        }

        // 启动线程，通过bitmap的setImageBitmap方法显示二维码内容到界面中相应的控件上
        new Thread() {
            // Runs off the main thread. It reads the user field set above and hands its bitmap
            // back only through the handler, never touching the views itself.
            @Override
            public void run() {
                // 创建JSONObject类对象
                JSONObject json = new JSONObject();
                try {
                    // 添加内容
                    json.put(QRCODE_TYPE, QRCODE_TYPE_FRIEND_DETAIL);
                    // The QR content is a JSON object holding QRCODE_TYPE_FRIEND_DETAIL under
                    // "type" and the user id under FriendDetailActivity.USERID.
                    json.put(FriendDetailActivity.USERID, user.userId);
                } catch (JSONException e) {
                    LogUtil.e("Mine_MyQRCodeActivity", "JSONException： "
                            + e.getMessage());
                }
                LogUtil.i("Mine_MyQRCodeActivity", "json： " + json.toString());
                // The pixel dimension is rounded to the nearest integer by adding 0.5 before
                // truncating: 200.6 becomes 201 and 200.4 stays 200. The code is square, so the
                // height equals the width.
                int width = (int) (getResources().getDimension(
                        R.dimen.qrcode_width) + 0.5f);
                int height = width;
                // 通过createImage函数创建一个QRCode二维码的Bitmap对象
                Bitmap bitmap = QRCodeUtils.createImage(width, height, 0,
                        json.toString());
                // 通过handler将bitmap对象传回主线程显示
                handler.sendMessage(handler.obtainMessage(1, bitmap));
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回按钮，关闭当前界面
        case R.id.tittle_back:
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置界面布局
        setContentView(R.layout.activity_my_qrcode);

        bindViews();
        createHandler();
        bindListeners();
        // Runs last, because it writes to the views and posts to the handler set up above.
        loadUserInfo();
    }

    /**
     * Only reverse lookups are issued by this screen, so the forward-geocode callback has nothing
     * to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only rCode 0 with a non-null address fills the location. Codes other than 0, 27 and 32
        // are ignored without any message.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null) {
                // 显示地址信息，省份加城市
                locationView.setText(result.getRegeocodeAddress().getProvince()
                        + result.getRegeocodeAddress().getCity());
            } else {
                // 空地址信息
                showToast(R.string.no_result);
            }
        } else if (rCode == 27) {
            // 网络错误
            showToast(R.string.error_network);
        } else if (rCode == 32) {
            // key错误
            showToast(R.string.error_key);
        }
    }

}
