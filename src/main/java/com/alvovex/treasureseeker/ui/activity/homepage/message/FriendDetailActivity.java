/*
 * Shows another user's profile and lets the viewer add, accept, or message that user depending on
 * friendship state. onCreate builds the views and the handler before loadUserInfo requests the
 * profile. The callbacks from both that request and applyFriend only post codes 100–103 to the
 * handler, which hides progress and updates the views and button. When both sides have a cached
 * location, loadUserInfo also computes the distance and starts a reverse geocode, whose result
 * arrives separately in onRegeocodeSearched and fills in the location line.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.friend.FriendBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltGetUserInfoParams;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.GetUerInfoParams;
import com.alvovex.treasureseeker.model.http.friend.ApplyFriendParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

import java.text.DecimalFormat;
import java.util.Locale;

public class FriendDetailActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Intent extra key for the profile's numeric user id. A missing extra falls back to 0.
     */
    public static String USERID = "userId";

    private int userId;
    private UserInfo userInfo;

    private TextView titleText;

    private ImageView avatarView;
    private TextView nicknameText;
    private ImageView genderView;

    private TextView distanceText;

    private TextView locationText;

    private TextView interest1Text;
    private TextView interest2Text;
    private TextView interest3Text;

    private TextView signatureText;
    private Button sendMessageButton;

    /**
     * Set in loadUserInfo before message 100 is posted, so updateViews reads the computed value.
     * It stays 0, and is therefore hidden, when no location pair is available.
     */
    private float distance;

    @SuppressLint("HandlerLeak")
    private Handler handler;

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 100 means the profile loaded and 101 means the load failed; both dismiss the
                    // progress dialog shown in loadUserInfo.
                    case 100:
                        cancelProgress();
                        updateViews();
                        break;
                    case 101:
                        cancelProgress();
                        break;
                    case 102: {
                        // A successful apply moves NONE to TO, because a request has now been
                        // sent, and FROM to BOTH, because an incoming request was accepted. The
                        // button label follows the new state.
                        if (userInfo.friend == UserInfo.FRIENDSHIP_NONE) {
                            userInfo.friend = UserInfo.FRIENDSHIP_TO;
                            sendMessageButton.setText(R.string.apply_sent);
                        } else if (userInfo.friend == UserInfo.FRIENDSHIP_FROM) {
                            userInfo.friend = UserInfo.FRIENDSHIP_BOTH;
                            sendMessageButton.setText(R.string.send_message);
                        }

                        cancelProgress();

                        // Notifies other screens in the app through a local "contact_change"
                        // broadcast that the contact relationship changed.
                        Intent intent = new Intent();
                        intent.setAction("contact_change");
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                        break;
                    }
                    // Apply failed; only the progress dialog is dismissed and the state is left
                    // unchanged.
                    case 103:
                        cancelProgress();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title);

        avatarView = (ImageView) findViewById(R.id.avatar);
        nicknameText = (TextView) findViewById(R.id.nickname);
        genderView = (ImageView) findViewById(R.id.gender);

        distanceText = (TextView) findViewById(R.id.distance);

        locationText = (TextView) findViewById(R.id.location);

        interest1Text = (TextView) findViewById(R.id.interest1);
        interest2Text = (TextView) findViewById(R.id.interest2);
        interest3Text = (TextView) findViewById(R.id.interest3);

        signatureText = (TextView) findViewById(R.id.signature);
        sendMessageButton = (Button) findViewById(R.id.sendMessage);

        titleText.setText(R.string.friend_detail);
    }

    /**
     * Reads userInfo without a null check, so it must run only after message 100, which is posted
     * after userInfo is assigned.
     */
    private void updateViews() {
        // show the avatar
        ImageCache.getInstance(this).displayImage(avatarView, userInfo.headIcon, true);

        nicknameText.setText(userInfo.nickname);

        if (userInfo.gender == UserInfo.GENDER_FEMALE) {
            genderView.setImageResource(R.drawable.female);
        } else if (userInfo.gender == UserInfo.GENDER_MALE) {
            genderView.setImageResource(R.drawable.male);
        } else {
            // Any gender value other than female or male hides the icon.
            genderView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(userInfo.interest)) {
            interest1Text.setVisibility(View.GONE);
            interest2Text.setVisibility(View.GONE);
            interest3Text.setVisibility(View.GONE);
        } else {
            // Interests are comma-separated and fill up to three labels. For example, "a,b" shows
            // two labels, while four or more items match no branch and the labels keep their
            // layout visibility.
            String[] items = userInfo.interest.split(",");
            if (items.length == 1) {
                interest1Text.setText(items[0]);
                interest1Text.setVisibility(View.VISIBLE);
            } else if (items.length == 2) {
                interest1Text.setText(items[0]);
                interest2Text.setText(items[1]);

                interest1Text.setVisibility(View.VISIBLE);
                interest2Text.setVisibility(View.VISIBLE);
            } else if (items.length == 3) {
                interest1Text.setText(items[0]);
                interest2Text.setText(items[1]);
                interest3Text.setText(items[2]);

                interest1Text.setVisibility(View.VISIBLE);
                interest2Text.setVisibility(View.VISIBLE);
                interest3Text.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.isEmpty(userInfo.signature)) {
            signatureText.setVisibility(View.GONE);
        } else {
            signatureText.setText(userInfo.signature);
        }

        // The button becomes visible only here, after userInfo is set. onClick and applyFriend
        // read userInfo without a null check.
        sendMessageButton.setVisibility(View.VISIBLE);
        // NONE shows "add friend" and FROM shows "agree". Among the other states, TO shows "apply
        // sent" and anything else shows "send message"; onClick branches on the same states.
        if (userInfo.friend == UserInfo.FRIENDSHIP_NONE || userInfo.friend == UserInfo.FRIENDSHIP_FROM) {
            if (userInfo.friend == UserInfo.FRIENDSHIP_NONE) {
                sendMessageButton.setText(R.string.add_friend);
            } else {
                sendMessageButton.setText(R.string.agree);
            }
        } else {
            if (userInfo.friend == UserInfo.FRIENDSHIP_TO) {
                sendMessageButton.setText(R.string.apply_sent);
            } else {
                sendMessageButton.setText(R.string.send_message);
            }
        }

        // ".#" keeps one decimal place. For example, 523.46 m gives "523.5" with the meter string,
        // and 2345 m is divided by 1000 to give "2.3" with the kilometer string.
        DecimalFormat df = new DecimalFormat(".#");
        if (distance <= 0) {
            distanceText.setVisibility(View.GONE);
        } else if (distance < 1000) {
            String str = df.format(distance);
            distanceText.setText(getResources().getString(R.string.distance_m, str));
        } else {
            String str = df.format((double) distance / 1000);
            distanceText.setText(getResources().getString(R.string.distance_km, str));
        }
    }

    private void initListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(FriendDetailActivity.this);
        findViewById(R.id.sendMessage).setOnClickListener(this);
    }

    /**
     * Shows progress first; every path through the callback posts 100 or 101, and both dismiss it.
     */
    private void loadUserInfo() {
        userId = getIntent().getIntExtra(USERID, 0);

        GetUerInfoParams uerInfoParams = new GetUerInfoParams();
        uerInfoParams.token = SPreference.getInstance().getValue("token", "");
        uerInfoParams.userId = userId;
        showProgress(R.string.loading);
        AccountBizManager.getInstance().getUserInfo(uerInfoParams, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                if (result == null || result.code != 0) {
                    // 数据请求失败
                    handler.sendEmptyMessage(101);
                } else {
                    RsltGetUserInfoParams rsltInfoParams = (RsltGetUserInfoParams) result;

                    // Distance is computed only when the viewer's own location is cached under
                    // "location" and the profile carries a timeLocation.
                    String selfLocation = SPreference.getInstance().getValue("location", "");

                    if (!TextUtils.isEmpty(selfLocation) && !TextUtils.isEmpty(rsltInfoParams.timeLocation)) {

                        // Expects timeLocation to contain exactly one ":", with "lng,lat" after
                        // it. For example, "x:116.40,39.90" gives lng 116.40 and lat 39.90; any
                        // other shape skips the distance and the geocode.
                        String[] temp = rsltInfoParams.timeLocation.split(":");
                        if (temp.length == 2) {
                            String[] splitGpsResult = temp[1].split(",");
                            if (splitGpsResult.length == 2) {
                                // The cached own location uses the same "lng,lat" order, which is
                                // why index 1 is read as latitude.
                                String[] splitGpsCache = selfLocation.split(",");
                                double lat = Double.parseDouble(splitGpsResult[1]);
                                double lng = Double.parseDouble(splitGpsResult[0]);
                                double currentLat = Double.parseDouble(splitGpsCache[1]);
                                double currentLng = Double.parseDouble(splitGpsCache[0]);

                                // The result is stored as a float; updateViews treats it as
                                // meters.
                                distance = AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(currentLat, currentLng));

                                GeocodeSearch geocoderSearch = new GeocodeSearch(FriendDetailActivity.this);
                                // 设置回调函数
                                geocoderSearch.setOnGeocodeSearchListener(FriendDetailActivity.this);

                                // Reverse-geocodes the other user's point within a 200 radius
                                // using AMap coordinates. The answer comes back asynchronously in
                                // onRegeocodeSearched.
                                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), 200, GeocodeSearch.AMAP);
                                geocoderSearch.getFromLocationAsyn(query);
                            }
                        }
                    }

                    // Assigned just before message 100 is posted, so updateViews and later clicks
                    // see a populated profile.
                    userInfo = new UserInfo();
                    userInfo.setValue(rsltInfoParams);

                    handler.sendEmptyMessage(100);
                }
            }
        });

    }

    /**
     * Sends a friend request, or accepts an incoming one. The request targets the loaded profile's
     * userId, and the result is reported to the handler as 102 on success or 103 on failure.
     */
    private void applyFriend() {
        showProgress(R.string.loading);
        ApplyFriendParams params = new ApplyFriendParams();
        params.token = SPreference.getInstance().getValue("token", "");
        params.userId = userInfo.userId;
        FriendBizManager.getInstance().applyFriend(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                if (result == null || result.code != 0) {
                    handler.sendEmptyMessage(103);
                } else {
                    handler.sendEmptyMessage(102);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.sendMessage:
                // The same call serves both adding a friend (NONE) and accepting a request (FROM);
                // message 102 then applies the matching state change.
                if (userInfo.friend == UserInfo.FRIENDSHIP_FROM
                        || userInfo.friend == UserInfo.FRIENDSHIP_NONE) {
                    applyFriend();
                } else if (userInfo.friend == UserInfo.FRIENDSHIP_TO) {
                    showToast(R.string.apply_sent);
                } else if (!TextUtils.isEmpty(userInfo.hxId)) {
                    Intent intent = new Intent(this, MessageChatActivity.class);
                    intent.putExtra("userId", userInfo.hxId.toLowerCase(Locale.getDefault()));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_detail);

        // initHandler must come before loadUserInfo, because the request callback posts to the
        // handler.
        initViews();
        initHandler();
        initListeners();

        loadUserInfo();
    }

    /**
     * Only reverse lookups are issued in this screen, so forward geocode results need no handling.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int errInt) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int errInt) {
        // Shown only on success code 0 with an address. The line reads province followed directly
        // by city, with no separator, and stays hidden otherwise.
        if (errInt == 0 && result != null && result.getRegeocodeAddress() != null) {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getCity());
        }
    }

}
