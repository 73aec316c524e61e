/*
 * Runs a map-based treasure-hunt game: it fetches one activity's data, draws its map and check-in
 * points, follows the player's position, and checks points in by photo matching plus an optional
 * quiz. onCreate calls GamePresenter.initActivityData, whose reply stores activityData and
 * gameRace, adds the map overlay that starts location updates, and may resume a running game.
 * onLocationChanged then asks gameRace for the matching point and opens or closes the search
 * panel, while onActivityResult records a match and calls GamePresenter.matchSuccess to upload it.
 * currentLocation, currentPoint and the game flags are shared by the UI thread, location callbacks
 * and background threads, and unsent progress is cached in SPreference and merged back on reload.
 */
package com.alvovex.treasureseeker.ui.activity;

import permission.support.runtime.RuntimePermissions;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.IRequestCompleted;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.http.ranklist.RankItem;
import com.alvovex.http.ranklist.Ranking;
import com.alvovex.http.ranklist.RankingParams;
import com.alvovex.http.ranklist.RankingsAdapter;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.games_v2.GameConstants;
import com.alvovex.treasureseeker.games_v2.GameRace;
import com.alvovex.treasureseeker.games_v2.GameRaceFactory;
import com.alvovex.treasureseeker.games_v2.models.ActivityData;
import com.alvovex.treasureseeker.games_v2.models.GamePoint;
import com.alvovex.treasureseeker.games_v2.models.GameSignUpModel;
import com.alvovex.treasureseeker.games_v2.util.CommonUtils;
import com.alvovex.treasureseeker.games_v2.util.CoodinateCovertor;
import com.alvovex.treasureseeker.games_v2.util.MapUtil;
import com.alvovex.treasureseeker.games_v2.util.MatchConstant;
import com.alvovex.treasureseeker.games_v2.util.TimeUtil;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.activity.RsltReach;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.AttendActiveParams;
import com.alvovex.treasureseeker.model.http.active.GetActiveInfoParams;
import com.alvovex.treasureseeker.model.http.active.ReachPointParams;
import com.alvovex.treasureseeker.service.OngoingService;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.system.ImageLoaderManager;
import com.alvovex.treasureseeker.ui.activity.question.QuestionAnswerAdapter;
import com.alvovex.treasureseeker.ui.activity.question.RecyclerSpace;
import com.alvovex.treasureseeker.ui.adapter.GameActivityFragmentAdapter;
import com.alvovex.treasureseeker.ui.commons.CircleTransform;
import com.alvovex.treasureseeker.ui.commons.NoAnimationViewPager;
import com.alvovex.treasureseeker.ui.fragments.GameDetailFragment;
import com.alvovex.treasureseeker.ui.fragments.GameRankingFragment;
import com.alvovex.treasureseeker.ui.fragments.GameTeamRankingsFragment;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jodd.util.StringUtil;

/**
 * The activity registers itself as the AMap camera listener in initMap and as the location
 * listener in startLocationClient, so onCameraChange, onCameraChangeFinish and onLocationChanged
 * all run on this instance; the permission callbacks only log the request code and the permission
 * list as JSON.
 */
public class GameActivity extends BaseActivity implements RuntimePermissions.PermissionResultCallbacks,
        AMapLocationListener, AMap.OnCameraChangeListener {

    /**
     * Intent extra key for the activity id; initFragments also reuses it as the argument key
     * handed to all three bottom-bar fragments.
     */
    public static final String ACTIVITY_ID = "activityId";
    /**
     * Intent extra key for the activity type, kept in activityType and passed both to the
     * fragments and to the ranking request built in showRank.
     */
    public static final String ACTIVITY_TYPE = "activityType";

    /**
     * Created in onCreate before any click or back-key handler can run; exitOnClick and onKeyDown
     * ask it whether the game is ongoing, and TimingThread polls it on every cycle.
     */
    private GamePresenter presenter;

    /**
     * Remains null until the server reply in initActivityData succeeds; the location callback, the
     * custom location marker, the click handlers and the match result handler all read it, so they
     * depend on that reply having arrived first.
     */
    private ActivityData activityData;
    /**
     * Strategy object picked by GameRaceFactory from the activity type; it decides which point is
     * matchable (getMatchPoint), whether a point ends the race (isLastGamePoint) and how the race
     * is drawn on the map (drawOnMap).
     */
    private GameRace gameRace;

    //ui layer
    @BindView(R.id.ng_mapview)
    TextureMapView mapView;
    @BindView(R.id.game_detail_dataandteams)
    NoAnimationViewPager avBottomBarViewpager;
    @BindView(R.id.rl_game_top_info)
    RelativeLayout rlGameTimer;
    @BindView(R.id.rl_bottom_bar)
    RelativeLayout rlBottomBar;
    @BindView(R.id.rl_game_tips)
    RelativeLayout rlGameTips;
    @BindView(R.id.rl_game_progress)
    RelativeLayout rlGameProgress;
    @BindView(R.id.game_activity_compass_img)
    ImageView gameActivityCompass;
    @BindView(R.id.iv_game_intro)
    ImageView ivGameIntroduction;
    @BindView(R.id.iv_glass)
    ImageView ivGlass;
    @BindView(R.id.iv_game_target)
    ImageView ivGameTarget;
    @BindView(R.id.tv_game_ranking)
    TextView tvGameRanking;
    @BindView(R.id.tv_game_score)
    TextView tvGameScore;
    @BindView(R.id.tv_game_timer)
    TextView tvGameTime;
    @BindView(R.id.tv_game_tips)
    TextView tvGameTips;
    @BindView(R.id.progress_bar_game)
    ProgressBar pbGameSchedule;
    @BindView(R.id.iv_game_end)
    ImageView ivGameEnd;
    @BindView(R.id.rl_image_matching)
    RelativeLayout rlImageMatching;
    @BindView(R.id.iv_game_camera)
    ImageView ivGameCamera;
    private float zoomLevel; //地图缩放级别
    private GameDetailFragment detailFragment;
    //data layer
    private AMap aMap;
    //路线轨迹相关
    private AMapLocationClient locationClient = null;
    private LatLng currentLocation = null;   //最近一次有效定位的坐标
    private long lastLocationTime = 0L;         //最近一次有效定位的时间
    /**
     * Set by startGame and cleared by stopGameAnimation, the finishing branch of onActivityResult
     * and onDestroy; TimingThread and PlayNotifySoundThread leave their loops once they see it
     * false, and onLocationChanged only opens the search panel by itself while it is true.
     */
    private boolean gameStarted = false;
    /**
     * True while the race clock runs: set when a running game is resumed in initActivityData or
     * after a non-final match, cleared when the final point is matched; onLocationChanged records
     * track points only while it is true, and the exit handlers ask for confirmation through
     * isOngoing.
     */
    private boolean ongoing = false;
    /**
     * True while the magnifier sits in its normal place and the search panel is hidden;
     * enterMatchingMode clears it and exitMatchingMode sets it, and glassOnClick uses it to decide
     * whether a tap opens or closes the panel.
     */
    private boolean glassReady = true;
    /**
     * Set when the player closes the panel by tapping the glass, so later location updates at the
     * same point do not reopen it; cleared when a different point comes into range and at the
     * start of matchSuccess.
     */
    private boolean pendingMatch = false;
    /**
     * Point returned by gameRace.getMatchPoint for the latest position, or null when none
     * qualifies; startMatching, the quiz dialog and the beep thread all read it, and it can change
     * between a tap and the callback that follows.
     */
    private GamePoint currentPoint = null;
    /**
     * One download runnable per full picture URL, so repeated location updates do not start a
     * second download of an image that is still running or already fetched; a failed one is rerun
     * from loadPointImages.
     */
    private Map<String, MatchImageDownloadThread> downloadThreads = new HashMap<>();
    /**
     * Markers created by showGamePoint, kept so clearPointMark can remove just these without
     * clearing lines and overlays.
     */
    private List<Marker> pointMarkers = new ArrayList<>();
    //声音相关
    private SoundPool soundPool;
    /**
     * Maps GameConstants sound keys to the sample ids SoundPool returned in initSounds; playSound
     * unboxes the lookup, so any key passed to it must have been loaded here.
     */
    private Map<Integer, Integer> soundIds;
    //唤醒锁
    private PowerManager.WakeLock wakeLock;
    //后台服务
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // The service is bound in onCreate and unbound in onDestroy; on connect the binder is cast
        // to OngoingService.MyBinder and told that the activity is attached, and a disconnect is
        // ignored.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            final OngoingService.MyBinder iBinder = (OngoingService.MyBinder) service;
            iBinder.service_connect_Activity();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    //排行相关
    private int activityId;
    /**
     * activityId and activityType stay 0 when the launching intent has no extras, and gameKey and
     * the server requests are then built from that 0.
     */
    private int activityType;
    /**
     * Created by showRank over rankItems each time the ranking dialog opens; loadRanking, the
     * refresh listener and the dismiss listener notify it after changing the shared list.
     */
    private RankingsAdapter rankingsAdapter = null;
    /**
     * Ranking rows shared across pages: loadRanking appends each page, while a top pull or
     * dismissing the dialog empties the list.
     */
    private List<RankItem> rankItems = new ArrayList<>();
    //用户游戏数据
    private String gameKey;
    //缩略图
    private Bitmap mapBitmap;

    //缩略图的宽度减半
    private Transformation halfWidthTransform = new Transformation() {
        // Picasso uses this key to tell cached results of this transformation apart from plain
        // loads of the same picture.
        @Override
        public String key() {
            return "transformation" + " desiredWidth";
        }

        // Halves the width and keeps the aspect ratio: a 2000×1000 source gives targetWidth 1000
        // and targetHeight (1000/2000)×1000 = 500. The source comes back unchanged when its width
        // is 0 or when the computed size rounds down to 0, e.g. a width of 1 gives targetWidth 0.
        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = source.getWidth() / 2;
            LogUtil.i("source.getHeight()=" + source.getHeight() + ",source.getWidth()=" + source.getWidth() + ",targetWidth=" + targetWidth);
            if (source.getWidth() == 0 || source.getWidth() < targetWidth) {
                //如果图片小于设置的宽度，则返回原图
                return source;
            } else {
                //如果图片大于设置的宽度，则按照设置的宽度比例来缩放
                int targetHeight = (int) (((double) source.getHeight() / (double) source.getWidth()) * (double) targetWidth);
                if (targetHeight == 0 || targetWidth == 0) {
                    return source;
                }
                // Filtering is off, so the downscale uses nearest-neighbour sampling.
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso expects a transformation to recycle its input when it returns a
                // different bitmap; createScaledBitmap can hand back the same object when the size
                // does not change, and recycling it then would destroy the result.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }
        }
    };

    /**
     * Builds the three bottom-bar pages in a fixed order, detail at index 0, player ranking at 1
     * and team ranking at 2, which detailOnClick, sortOnClick and onTeamRankingClick rely on when
     * they call setCurrentItem. All three share one argument Bundle with the activity id and type,
     * and the adapter is attached on the UI thread.
     */
    private void initFragments() {
        List<Fragment> fragments = new ArrayList<>();
        final Bundle arguments = new Bundle();
        arguments.putInt(ACTIVITY_ID, activityId);
        arguments.putInt(ACTIVITY_TYPE, activityType);
        detailFragment = new GameDetailFragment();
        detailFragment.setArguments(arguments);
        fragments.add(detailFragment);
        GameRankingFragment rankingFragment = new GameRankingFragment();
        rankingFragment.setArguments(arguments);
        fragments.add(rankingFragment);
        GameTeamRankingsFragment teamRankingsFragment = new GameTeamRankingsFragment();
        teamRankingsFragment.setArguments(arguments);
        fragments.add(teamRankingsFragment);
        final GameActivityFragmentAdapter adapter = new GameActivityFragmentAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avBottomBarViewpager.setAdapter(adapter);
            }
        });
    }

    /**
     * Configures the player marker for the given AMap location type with a transparent accuracy
     * circle and a 2000 ms interval, then composes the icon on a new thread because Picasso's
     * get() blocks while it loads. The frame image depends on difficulty (below 2, or exactly 2),
     * and the player's avatar, or a default head when no HEADICON is stored, is circle-cropped and
     * pasted into it before the style is applied to the map.
     */
    private void applyLocationStyle(int gpsStatus) {
        final MyLocationStyle style = new MyLocationStyle();
        style.strokeColor(Color.argb(0, 0, 0, 0));
        style.radiusFillColor(Color.argb(0, 0, 0, 0));
        style.interval(2000);
        style.myLocationType(gpsStatus);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String headIcon = SPreference.getInstance().getValue("HEADICON", "");
                    LogUtil.e("headIcon url:" + headIcon);
                    Bitmap result = null;
                    if (activityData.getDifficult() < 2) {
                        result = Picasso.get().load(R.drawable.headicon_bg).get();
                    } else if (activityData.getDifficult() == 2) {
                        result = Picasso.get().load(R.drawable.headicon_bg_cycle).get();
                    }
                    // The avatar is made 6 px narrower than the frame to leave a 3 px margin on
                    // each side: for a 60×80 frame it is resized to 54×54.
                    int fromWidth = result.getWidth();
                    int fromHeight = result.getHeight();
                    int toWidth = fromWidth - 6;
                    Bitmap head = null;

                    if (TextUtils.isEmpty(headIcon)) {
                        head = Picasso.get().load(R.drawable.icon_default_head).transform(new CircleTransform()).resize(toWidth, toWidth).get();
                    } else {
                        head = Picasso.get().load(headIcon).transform(new CircleTransform()).resize(toWidth, toWidth).get();
                    }
                    Bitmap bitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(), result.getConfig());
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(result, new Matrix(), null);//画第一层图片
                    // The avatar is drawn at x = 3 and y = fromHeight − fromWidth + 3, which puts
                    // it in the lower square of the frame; for 60×80 that is y = 23, so it spans
                    // rows 23 to 77 and leaves 3 px at the bottom.
                    canvas.drawBitmap(head, 3, fromHeight - fromWidth + 3, null);//画第二层图片
                    style.myLocationIcon(BitmapDescriptorFactory
                            .fromBitmap(bitmap));
                    aMap.setMyLocationStyle(style);
                    aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
                } catch (IOException e) {
                    e.printStackTrace();
                    aMap.setMyLocationStyle(style);
                }
            }
        }).start();
    }

    /**
     * Fetches one ranking page through HTTPClient. The completion callback stops the refresh
     * spinner whatever the outcome, a non-empty page is appended to rankItems, and an error shows
     * the message and steps pageNumber back so the next pull-up asks for the same page again: if
     * page 3 fails, pageNumber returns to 2 and the next bottom pull raises it to 3.
     */
    private void loadRanking(final RankingParams params, final SwipyRefreshLayout refreshLayout) {
        HTTPClient.builder().params(params).parse(Ranking.class).completed(new IRequestCompleted() {
            @Override
            public void onRequestCompleted() {
                refreshLayout.setRefreshing(false);
            }
        }).success(new ISuccess<Ranking>() {
            @Override
            public void onSuccess(@NonNull Ranking entity) {
                if (entity.getRank().size() > 0) {
                    rankItems.addAll(entity.getRank());
                    rankingsAdapter.notifyDataSetChanged();
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int code, @NonNull String msg) {
                params.pageNumber--;
                showToast(msg);
            }
        }).build().get();
    }

    /**
     * Prefetches a point's clue picture and answer picture through Glide so they are cached before
     * the player arrives. It is synchronized because both the location callback and the point loop
     * in initActivityData call it, and both read and update downloadThreads. A URL seen for the
     * first time gets a new runnable; a known URL is restarted only when its last run neither
     * succeeded nor is still running.
     */
    private synchronized void loadPointImages(GamePoint aPoint) {
        if (!TextUtils.isEmpty(aPoint.getCluePic())) {
            //验证图片
            String imgUrl = "http://pics.gamehost.example/" + aPoint.getCluePic();
            if (downloadThreads.get(imgUrl) == null) {
                MatchImageDownloadThread downThread = new MatchImageDownloadThread(imgUrl);
                new Thread(downThread).start();
                downloadThreads.put(imgUrl, downThread);
            } else if (!downloadThreads.get(imgUrl).isDownloadSuccess()
                    && !downloadThreads.get(imgUrl).isRunning()) {
                // The same runnable instance runs again on a fresh Thread, so its downloadSuccess
                // and running flags carry over between attempts.
                new Thread(downloadThreads.get(imgUrl)).start();
            }
        }

        if (!TextUtils.isEmpty(aPoint.getPic())) {
            //答案图片地址
            String imgUrl = "http://pics.gamehost.example/" + aPoint.getPic();
            if (downloadThreads.get(imgUrl) == null) {
                MatchImageDownloadThread downThread = new MatchImageDownloadThread(imgUrl);
                new Thread(downThread).start();
                downloadThreads.put(imgUrl, downThread);
            } else if (!downloadThreads.get(imgUrl).isDownloadSuccess()
                    && !downloadThreads.get(imgUrl).isRunning()) {
                new Thread(downloadThreads.get(imgUrl)).start();
            }
        }
    }

    /**
     * Moves the timer bar down by twice its own height when shown and back to 0 when hidden, over
     * 250 ms; a 60 px bar ends at translationY 120. Posting to the UI thread lets callers use it
     * from any thread.
     */
    private void slideTimer(final boolean display) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int viewHeight = rlGameTimer.getHeight();
                PropertyValuesHolder pProg;

                if (display) {
                    pProg = PropertyValuesHolder.ofFloat("translationY", viewHeight * 2);
                } else {
                    pProg = PropertyValuesHolder.ofFloat("translationY", 0.0f);
                }
                ObjectAnimator.ofPropertyValuesHolder(rlGameTimer, pProg).setDuration(250).start();
            }
        });
    }

    /**
     * Gets the map from the bound TextureMapView and sets it up for play. It runs in onCreate
     * before any map picture is loaded, so mapBitmap is still null there and the satellite type is
     * chosen. Tilt gestures are off, the built-in compass is hidden because gameActivityCompass is
     * rotated in onCameraChange, the scale bar and my-location button are shown, and buildings and
     * map labels are hidden.
     */
    private void initMap() {
        aMap = mapView.getMap();
        if (mapBitmap == null) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }
        aMap.moveCamera(CameraUpdateFactory.changeTilt(0));

        aMap.setOnCameraChangeListener(this);
        final UiSettings uiSetting = aMap.getUiSettings();
        uiSetting.setTiltGesturesEnabled(false);
        uiSetting.setScaleControlsEnabled(true);
        uiSetting.setCompassEnabled(false);
        uiSetting.setMyLocationButtonEnabled(true);
        aMap.showBuildings(false);
        aMap.showMapText(false);
    }

    /**
     * Updates the score text first and then slides the label down by 6.2 times its height, e.g.
     * 310 px for a 50 px view; hiding returns it to 0.
     */
    private void slideScore(final boolean display) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvGameScore.setText(activityData.getScoreStr());
                int viewHeight = tvGameScore.getHeight();
                PropertyValuesHolder pProg;
                if (display) {
                    pProg = PropertyValuesHolder.ofFloat("translationY", viewHeight * 6.2f);
                } else {
                    pProg = PropertyValuesHolder.ofFloat("translationY", 0.0f);
                }
                ObjectAnimator.ofPropertyValuesHolder(tvGameScore, pProg).setDuration(250).start();
            }
        });
    }

    //唤醒锁定
    @SuppressLint("WakelockTimeout")
    private void acquireWakeLock() {
        // Creates the lock once per activity; a partial wake lock keeps the CPU running with the
        // screen off, it is taken without a timeout, and releaseWakeLock gives it up from
        // onDestroy.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            }
        }
    }

    /**
     * Slides the ranking label down by five times its height when shown and back to 0 when hidden.
     */
    private void slideRanking(final boolean display) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int viewHeight = tvGameRanking.getHeight();
                PropertyValuesHolder pProg;
                if (display) {
                    pProg = PropertyValuesHolder.ofFloat("translationY", viewHeight * 5);
                } else {
                    pProg = PropertyValuesHolder.ofFloat("translationY", 0.0f);
                }
                ObjectAnimator.ofPropertyValuesHolder(tvGameRanking, pProg).setDuration(250).start();
            }
        });
    }

    // 唤醒解锁
    private void releaseWakeLock() {
        // Clearing the field after release lets acquireWakeLock create a new lock on a later call;
        // a lock that is not held is left in place.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Shows the bottom bar by moving it up 1.1 times its height and hides it by moving it down by
     * the same amount, e.g. −220 or +220 px for a 200 px bar. onCreate hides it, the
     * initActivityData reply shows it, and startGameAnimation and stopGameAnimation hide and show
     * it again.
     */
    private void slideBottomBar(final boolean display) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int height = rlBottomBar.getHeight();
                PropertyValuesHolder pProg;
                if (display) {
                    pProg = PropertyValuesHolder.ofFloat("translationY", 0f - height * 1.1f);
                } else {
                    pProg = PropertyValuesHolder.ofFloat("translationY", height * 1.1f);
                }
                ObjectAnimator.ofPropertyValuesHolder(rlBottomBar, pProg).setDuration(250).start();
            }
        });
    }

    /**
     * Fades the search panel in while scaling it from nothing to full size. The pivot arguments of
     * ScaleAnimation are absolute pixels here, so the layout-param width and height put the pivot
     * at the panel's bottom-right corner.
     */
    private void showMatchingPanel() {
        float px = rlImageMatching.getLayoutParams().width;
        float py = rlImageMatching.getLayoutParams().height;
        Animation animation = new AlphaAnimation(0f, 1f);
        Animation animation2 = new ScaleAnimation(0f, 1f, 0f, 1f, px, py);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation);
        set.addAnimation(animation2);
        set.setDuration(250);

        rlImageMatching.startAnimation(set);
    }

    /**
     * Slides the introduction button sideways by 1.5 times its width when shown and back to 0 when
     * hidden.
     */
    private void slideIntroduction(final boolean display) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int width = ivGameIntroduction.getWidth();
                PropertyValuesHolder pProg;
                if (display) {
                    pProg = PropertyValuesHolder.ofFloat("translationX", width * 1.5f);
                } else {
                    pProg = PropertyValuesHolder.ofFloat("translationX", 0.0f);
                }
                ObjectAnimator.ofPropertyValuesHolder(ivGameIntroduction, pProg).setDuration(250).start();
            }
        });
    }

    /**
     * setFillAfter keeps the tips transparent after the 150 ms fade;
     * setBottomHintTipsTextToVisible plays the reverse fade.
     */
    private void fadeOutTips() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(150);
        animation.setFillAfter(true);
        rlGameTips.startAnimation(animation);
    }

    /**
     * Opens the search panel for currentPoint; glassReady is cleared first, so later glass taps
     * and location updates treat the panel as open.
     */
    private void enterMatchingMode() {
        glassReady = false;

        //更换搜索目标
        if (currentPoint != null) {
            // The target image prefers the clue picture, falls back to the answer picture, and
            // shows the too-far drawable when the point has neither or no point is in range.
            String imgUrl;
            if (!TextUtils.isEmpty(currentPoint.getCluePic())) {
                imgUrl = "http://pics.gamehost.example/" + currentPoint.getCluePic();
                Glide.with(this).load(imgUrl).into(ivGameTarget);
            } else {
                if (!TextUtils.isEmpty(currentPoint.getPic())) {
                    imgUrl = "http://pics.gamehost.example/" + currentPoint.getPic();
                    Glide.with(this).load(imgUrl).into(ivGameTarget);
                } else {
                    Glide.with(this).load(Integer.valueOf(R.drawable.point_too_far)).into(ivGameTarget);
                }
            }
        } else {//离寻宝点较远
            Glide.with(this).load(Integer.valueOf(R.drawable.point_too_far)).into(ivGameTarget);
        }
        ivGameTarget.refreshDrawableState();

        // The glass shrinks to half size and moves right by half the screen width minus a quarter
        // of its own width: on a 1080 px screen with a 200 px glass that is 540 − 50 = 490 px.
        int marginLeft = ivGlass.getLayoutParams().width / 4;
        PropertyValuesHolder pTranslationX = PropertyValuesHolder.ofFloat("translationX", getDisplayScreenWidth() / 2 - marginLeft);
        PropertyValuesHolder pScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f);
        PropertyValuesHolder pScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f);
        ObjectAnimator.ofPropertyValuesHolder(ivGlass, pTranslationX, pScaleX, pScaleY).setDuration(250).start();

        fadeOutTips();

        //搜索界面
        rlImageMatching.setVisibility(View.VISIBLE);
        showMatchingPanel();
    }

    /**
     * Reverses enterMatchingMode: sets glassReady, returns the glass to its starting position and
     * scale, fades the tips back in and hides the search panel.
     */
    private void exitMatchingMode() {
        glassReady = true;

        PropertyValuesHolder pTranslationX = PropertyValuesHolder.ofFloat("translationX", 0.0f);
        PropertyValuesHolder pScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f);
        PropertyValuesHolder pScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f);
        ObjectAnimator.ofPropertyValuesHolder(ivGlass, pTranslationX, pScaleX, pScaleY).setDuration(250).start();

        setBottomHintTipsTextToVisible();

        //搜索界面
        rlImageMatching.setVisibility(View.GONE);
        hideMatchingPanel();
    }

    /**
     * Downloads the current point's answer picture to a local file, then opens MatchingActivity
     * with the file path, picture URL, clue picture name and game type; the outcome returns to
     * onActivityResult under ACTIVITY_REQUEST_CODE_MATCH. currentPoint must be non-null here, and
     * the download callback reads it again when building the intent.
     */
    private void startMatching() {
        final String matchImgUrl = "http://pics.gamehost.example/" + currentPoint.getPic();
        ImageLoaderManager.getInstance().downloadImage(GameActivity.this, matchImgUrl, new ImageLoaderManager.OnDownloadListener<File>() {
            @Override
            public void onDownloadFinish(File file) {
                Intent intent = new Intent(GameActivity.this, MatchingActivity.class);
                intent.putExtra("imageLocal", file.getPath());
                intent.putExtra("imageUrl", matchImgUrl);
                intent.putExtra("pleaceUrl", currentPoint.getCluePic());
                intent.putExtra("gameType", activityData.getType());
                startActivityForResult(intent, GameConstants.ACTIVITY_REQUEST_CODE_MATCH);
            }
        });
    }

    /**
     * Creates a pool of five streams, with the builder on API 21 and later and the older
     * music-stream constructor before that, then loads every sample. SoundPool.load returns its id
     * at once while decoding continues in the background, so a sound played right after start-up
     * may not be ready yet.
     */
    private void initSounds() {
        soundIds = new HashMap<>();
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(5);
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        // CountDown plays keys 1 to 4 by number.
        soundIds.put(GameConstants.SOUND_GAMESTART, soundPool.load(this, R.raw.gamestart_start, 1));
        soundIds.put(GameConstants.SOUND_GAMESTART_ONE, soundPool.load(this, R.raw.gamestart_one, 1));
        soundIds.put(GameConstants.SOUND_GAMESTART_TWO, soundPool.load(this, R.raw.gamestart_two, 1));
        soundIds.put(GameConstants.SOUND_GAMESTART_THREE, soundPool.load(this, R.raw.gamestart_three, 1));
        soundIds.put(GameConstants.SOUND_REACH_ONE, soundPool.load(this, R.raw.register_one, 1));
        soundIds.put(GameConstants.SOUND_REACH_ALL, soundPool.load(this, R.raw.reach_all_point, 1));
        soundIds.put(GameConstants.SOUND_DISTANCE_SLOW, soundPool.load(this, R.raw.radar_new_25, 1));
        soundIds.put(GameConstants.SOUND_DISTANCE_QUICK, soundPool.load(this, R.raw.radar_new_15, 1));
        soundIds.put(GameConstants.SOUND_MATCH_SUCCESS, soundPool.load(this, R.raw.match_success_2, 1));
    }

    /**
     * Mirrors showMatchingPanel but shrinks toward the panel's centre; the halves are integer
     * divisions, so a 301 px width gives a pivot of 150.
     */
    private void hideMatchingPanel() {
        float px = rlImageMatching.getLayoutParams().width / 2;
        float py = rlImageMatching.getLayoutParams().height / 2;
        Animation animation = new AlphaAnimation(1f, 0f);
        Animation animation2 = new ScaleAnimation(1f, 0f, 1f, 0f, px, py);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation);
        set.addAnimation(animation2);
        set.setDuration(250);

        rlImageMatching.startAnimation(set);
    }

    /**
     * Starts AMap location updates once: high accuracy, an update every 2000 ms and a 20000 ms
     * network timeout, each delivered to onLocationChanged. It is only called from addMapOverlay,
     * so no positions arrive before the activity data is loaded; deactivate clears the client so a
     * later call starts a new one.
     */
    private void startLocationClient() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setInterval(2000);
            locationOption.setHttpTimeOut(20000);
            //设置定位监听
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(this);
            //启动定位
            locationClient.startLocation();
        }
    }

    /**
     * Completes a sign-up, reached from signUp when no fee is due or from onActivityResult after
     * the order screen returns RESULT_OK. It marks the activity attended, tells the other lists to
     * refresh, and on the UI thread shows a toast and switches the detail fragment's button to the
     * start state.
     */
    private void onSignedUp() {
        activityData.setAttend(1);
        // 通知"参加的"列表 (Active_AttendFragment、DiscoveryFragment) 刷新
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("attend_active"));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("报名成功");
                getGameDetailFragment().setGameStatusButton(GameConstants.STATUS_START);
            }
        });
    }

    /**
     * Draws the guide line only when there are at least two points, since a polyline needs two
     * ends; the line is 10 px wide and fully opaque.
     */
    public void addLineInGuideMap(List<LatLng> aPoints) {
        if (aPoints != null && aPoints.size() > 1) {
            aMap.addPolyline(new PolylineOptions()
                    .addAll(aPoints).width(10)
                    .color(Color.argb(255, 247, 0, 136)));
        }
    }

    /**
     * Removes every marker, line and overlay from the map, so callers redraw with
     * gameRace.drawOnMap afterwards, as the finished-upload reply in initActivityData does.
     */
    public void clearMapOver() {
        aMap.clear();
    }

    /**
     * Removes only the point markers recorded by showGamePoint and empties the list so they are
     * not removed a second time.
     */
    public void clearPointMark() {
        for (int i = 0; i < pointMarkers.size(); i++) {
            pointMarkers.get(i).remove();
        }
        pointMarkers.clear();
    }

    /**
     * 停止定位
     */
    public void deactivate() {
        // Stops and destroys the client and clears the field so startLocationClient builds a new
        // one next time.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 点击详情
     */
    @OnClick
    void detailOnClick() {
        // Switches to the detail page with its matching background and, once data is loaded,
        // redraws the race info on it.
        avBottomBarViewpager.setCurrentItem(0);
        rlBottomBar.setBackgroundResource(R.drawable.bg_gamedetail_datas);

        if (activityData != null) {
            detailFragment.displayGameRaceInfo(activityData);
        }
    }

    /**
     * Posts to the UI thread because network callbacks call it; it congratulates the player and
     * sets the detail button to the finished state.
     */
    public void displayStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("恭喜您游戏完成了!");
                detailFragment.setGameStatusButton(1, GameConstants.STATUS_FINISH);
            }
        });
    }

    /**
     * @param dpValue dp
     * @return 像素
     */
    public int dp2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 5 dp at density 1.5 is 7.5,
        // plus 0.5 gives 8.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 点击结束
     */
    @OnClick
    void endOnClick() {

    }

    /**
     * Slides the end button sideways by twice its height when shown and back to 0 when hidden.
     */
    public void endWeight(final boolean display) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int i = ivGameEnd.getHeight();
                PropertyValuesHolder pProg;
                if (display) {
                    pProg = PropertyValuesHolder.ofFloat("translationX", i * 2);
                } else {
                    pProg = PropertyValuesHolder.ofFloat("translationX", 0.0f);
                }
                ObjectAnimator.ofPropertyValuesHolder(ivGameEnd, pProg).setDuration(250).start();
            }
        });
    }

    /**
     * 点击退出
     */
    @OnClick
    void exitOnClick() {
        // While the game is ongoing, leaving asks for confirmation and first saves the pending
        // reach points, track and quiz answers to SPreference, so initActivityData can merge them
        // on the next visit; otherwise the screen just closes.
        if (presenter.isOngoing()) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("游戏正在进行中，确定退出界面吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.saveReachPointAndTrackIntoFile();
                            dialog.dismiss();
                            GameActivity.this.finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            this.finish();
        }
    }

    /**
     * Shows the finish dialog with elapsed time and mileage on the UI thread; its button opens the
     * achievement dialog through showScore. setContentView follows show because an AlertDialog
     * installs its own layout when it is first shown.
     */
    public void gameFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(GameActivity.this, R.style.MyTranslationDialog).create();
                dialog.show();
                dialog.setContentView(R.layout.dialog_over);

                TextView tvElapsed = dialog.findViewById(R.id.dialog_over_elapsed);
                if (tvElapsed != null) {
                    tvElapsed.setText(activityData.getUserElapsed());
                }

                TextView tvMileage = dialog.findViewById(R.id.dialog_over_mileage);
                if (tvMileage != null) {
                    tvMileage.setText(activityData.getMileageStr());
                }

                Button btnConforn = dialog.findViewById(R.id.dialog_over_button);
                if (btnConforn != null) {
                    btnConforn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showScore();
                        }
                    });
                }
            }
        });
    }

    /**
     * Width of the display in pixels, used by enterMatchingMode to place the glass.
     */
    public int getDisplayScreenWidth() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        return outMetrics.widthPixels;
    }

    /**
     * Maps a single digit to its number image; any value outside 0 to 9 gets the zero image.
     */
    public int getDrawResourceId(int i) {
        int resourceId;
        switch (i) {
            case 0:
                resourceId = R.drawable.icon_num_zero;
                break;
            case 1:
                resourceId = R.drawable.icon_num_one;
                break;
            case 2:
                resourceId = R.drawable.icon_num_two;
                break;
            case 3:
                resourceId = R.drawable.icon_num_three;
                break;
            case 4:
                resourceId = R.drawable.icon_num_four;
                break;
            case 5:
                resourceId = R.drawable.icon_num_five;
                break;
            case 6:
                resourceId = R.drawable.icon_num_six;
                break;
            case 7:
                resourceId = R.drawable.icon_num_seven;
                break;
            case 8:
                resourceId = R.drawable.icon_num_eight;
                break;
            case 9:
                resourceId = R.drawable.icon_num_nine;
                break;
            default:
                resourceId = R.drawable.icon_num_zero;
                break;
        }
        return resourceId;
    }

    public ActivityData getGameData() {
        return activityData;
    }

    public GameDetailFragment getGameDetailFragment() {
        return detailFragment;
    }

    public GamePresenter getGamePresenter() {
        return presenter;
    }

    public TextureMapView getmapView() {
        return mapView;
    }

    /**
     * 镜头改变时调用此方法，按地图朝向旋转指南针
     *
     * @param cameraPosition cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Turns the on-screen compass against the map bearing so it keeps pointing north: a
        // bearing of 90° gives a rotation of 270°.
        float rotation = 360f - cameraPosition.bearing;
        gameActivityCompass.setRotation(rotation);
    }

    /**
     * 点击镜头
     */
    @OnClick
    void glassOnClick() {
        // With the panel closed, a tap opens it only when a position is known and currentPoint is
        // within DISPLAY_MATCH_PIC_DISTANCE; otherwise a toast explains why. With the panel open,
        // a tap closes it and sets pendingMatch so the location callback does not reopen it for
        // the same point.
        if (glassReady) {
            if (currentLocation == null) {
                showToast("定位异常，请查看应用权限设置");
                return;
            }

            if (currentPoint != null) {
                float distance = MapUtil.getDistance(currentLocation, MapUtil.locationToLatLng(currentPoint.getLocation()));
                if (distance > GameConstants.DISPLAY_MATCH_PIC_DISTANCE) {
                    showToast("离签到点较远");
                    return;
                }
                enterMatchingMode();
            } else {
                showToast("离签到点较远");
            }
        } else {
            pendingMatch = true;
            exitMatchingMode();
        }
    }

    /**
     * 点击手势
     */
    @OnClick
    void introduceOnClick() {
        // Shows the introduction layout in a dialog whose confirm button dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(GameActivity.this, R.style.MyTranslationDialog).create();
        dialog.show();
        dialog.setContentView(R.layout.layout_introduction);

        Button btn = dialog.findViewById(R.id.layout_introduction_confirm);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 点击tip
     */
    @OnClick
    void matchTipOnClick() {
        // Starts matching only when a point is within DISPLAY_MATCH_PIC_DISTANCE of the last
        // position. For a point race at its end point, remaining = line size minus finished count:
        // with 6 points and 4 finished the remaining 2 bring up a confirmation first, while with 5
        // finished the remaining 1 goes straight to startMatching.
        if (currentPoint == null || MapUtil.getDistance(currentLocation, MapUtil.locationToLatLng(currentPoint.getLocation())) > GameConstants.DISPLAY_MATCH_PIC_DISTANCE) {
            AlertDialog dialog = new AlertDialog.Builder(GameActivity.this).setTitle(getString(R.string.tips)).setMessage("可能还没有到达点附近...").setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showToast(getString(R.string.str_tips_find_other_point));
                }
            }).show();
            return;
        }

        if (activityData.getType() == GameConstants.TYPE_POINT_RACE &&
                currentPoint.getPointType() == GameConstants.POINT_TYPE_END) {
            //线路剩余未到达的点数
            int number = activityData.getLine().size() - activityData.getFinished().size();
            //有个剩余的点提示用户
            if (number > 1) {
                AlertDialog dialog = new AlertDialog.Builder(GameActivity.this)
                        .setTitle(getString(R.string.tips))
                        .setMessage(getString(R.string.prompt_to_finish_seeking))
                        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startMatching();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showToast(getString(R.string.str_tips_find_other_point));
                            }
                        }).show();

            } else {
                startMatching();
            }
        } else {
            startMatching();
        }
    }

    /**
     * Hides with INVISIBLE rather than GONE so the layout keeps their space.
     */
    public void matchingGlass(final boolean display) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (display) {
                    ivGlass.setVisibility(View.VISIBLE);
                    tvGameTips.setVisibility(View.VISIBLE);
                } else {
                    ivGlass.setVisibility(View.INVISIBLE);
                    tvGameTips.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns the score exactly as displayed; matchSuccess strips the "分" suffix from this text
     * when it has to work out the score offline.
     */
    public String obtainPointValue() {
        return tvGameScore.getText().toString();
    }

    /**
     * Current progress, the number of points counted as reached.
     */
    public int obtainProgressValue() {
        return pbGameSchedule.getProgress();
    }

    /**
     * Handles the photo-match result and the paid sign-up result. On a match it plays the success
     * sound and animation, starts the race on the first point, ends it on the last, records the
     * point, and either reports it at once or first asks the point's quiz question.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (GameConstants.ACTIVITY_REQUEST_CODE_MATCH == requestCode) {
            switch (resultCode) {
                case MatchConstant.MATCH_IMAGE_SUCCESS:
                    playSound(GameConstants.SOUND_MATCH_SUCCESS);

                    //开启匹配成功的视频
                    new MatchSuccessVideo().start();
                    // The race has not started while no start time is stored, so the first matched
                    // point starts it and stores the current time in milliseconds.
                    final boolean isFirstPoint = TextUtils.isEmpty(activityData.getStartTime());
                    // Decided by gameRace before addReach below records the point.
                    final boolean isLastPoint = gameRace.isLastGamePoint(activityData, currentPoint);

                    if (isFirstPoint) {
                        activityData.setStatus(GameConstants.STATUS_RUNNING);
                        activityData.setStartTime(String.valueOf(System.currentTimeMillis()));
                    }
                    // The race ends when gameRace says this is the last point, or when a point
                    // race reaches its end point; stopGameAnimation then also stops location
                    // updates.
                    if (isLastPoint || (activityData.getType() == GameConstants.TYPE_POINT_RACE
                            && currentPoint.getPointType() == GameConstants.POINT_TYPE_END)) {
                        ongoing = false;
                        gameStarted = false;
                        activityData.setStatus(GameConstants.STATUS_FINISH);
                        stopGameAnimation();
                    } else {
                        ongoing = true;
                    }
                    // addReach records the point, then the progress bar goes up by one and the
                    // score label is refreshed from activityData.
                    activityData.addReach(currentPoint);
                    setProgressValueAdd();
                    refreshScore();

                    //等到视频播放完毕后，在播放达到某个点的提示音
                    new Thread() {
                        @Override
                        public void run() {
                            // The one-second wait lets the success animation play first: the first
                            // point then starts CountDown, a later point plays the reach-one
                            // sound, and a last point or an already finished status plays the
                            // reach-all sound.
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (isFirstPoint) {
                                new CountDown().start();
                            } else {
                                if (!isLastPoint && activityData.getStatus() != GameConstants.STATUS_FINISH) {
                                    playSound(GameConstants.SOUND_REACH_ONE);
                                } else {
                                    playSound(GameConstants.SOUND_REACH_ALL);
                                }
                            }
                        }
                    }.start();

                    //拍照成功带答题功能
                    if (currentPoint.getQa() == null) {
                        // Without a quiz the match is reported at once; with one, matchSuccess
                        // runs only after the player submits, whether the answer is right or
                        // wrong.
                        presenter.matchSuccess(isLastPoint);
                    } else {
                        final AlertDialog dialog = new AlertDialog.Builder(GameActivity.this, R.style.MyTranslationDialog).create();
                        // Back and outside taps cannot dismiss the quiz, so submitting is the way
                        // out and submitting sends the report.
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.setContentView(R.layout.dialog_question);

                        TextView tvQuestion = dialog.findViewById(R.id.tv_question_content);
                        if (tvQuestion != null) {
                            tvQuestion.setText(currentPoint.getQa().getQuestion());
                        }

                        final QuestionAnswerAdapter adapter;
                        // Question type 1 is single choice; any other type allows several answers.
                        if (currentPoint.getQa().getType() == 1) {
                            adapter = new QuestionAnswerAdapter(QuestionAnswerAdapter.CHOICE_MODE_SINGLE, currentPoint.getQa().getOptions());
                        } else {
                            adapter = new QuestionAnswerAdapter(QuestionAnswerAdapter.CHOICE_MODE_MULTI, currentPoint.getQa().getOptions());
                        }

                        RecyclerView recyclerView = dialog.findViewById(R.id.rv_question_answer);
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                            recyclerView.addOnItemTouchListener(adapter.getChoiceListener());
                            recyclerView.addItemDecoration(new RecyclerSpace(this, LinearLayoutManager.VERTICAL, dp2px(this, 5), 0));
                            recyclerView.setLayoutManager(new LinearLayoutManager(GameActivity.this));
                        }

                        Button btnSubmit = dialog.findViewById(R.id.btn_question_submit);
                        if (btnSubmit != null) {
                            btnSubmit.setOnClickListener(new View.OnClickListener() {

                                // Point id and credit are captured when the listener is built
                                // because location updates can replace currentPoint before the
                                // player submits.
                                private final int pointId = currentPoint.getPointId();
                                private final int credit = currentPoint.getQa().getCredit();

                                @Override
                                public void onClick(View v) {
                                    // The stored answer has the form pointId:answerIds, e.g. point
                                    // 12 with chosen ids 3 and 5 gives "12:3,5"; matchSuccess
                                    // sends it as params.qa.
                                    String qaValue = pointId + ":" + StringUtil.join(adapter.getChoiceAnswerIds().toArray(new String[0]), ',');
                                    activityData.setTempQa(qaValue);
                                    dialog.dismiss();

                                    final AlertDialog alertDialogAnswerResult = new AlertDialog.Builder(GameActivity.this, R.style.MyTranslationDialog).create();
                                    alertDialogAnswerResult.show();
                                    // A correct answer adds the credit to the score and shows it
                                    // as digit images, a wrong one shows the failure layout, and
                                    // both then report the point.
                                    if (adapter.getRightAnswerIds().equals(adapter.getChoiceAnswerIds())) {
                                        activityData.setScore(activityData.getScore() + credit);
                                        refreshScore();
                                        alertDialogAnswerResult.setContentView(R.layout.dialog_question_success);
                                        ImageView ivDecade = alertDialogAnswerResult.findViewById(R.id.iv_question_success_decade);
                                        ImageView ivDigit = alertDialogAnswerResult.findViewById(R.id.iv_question_success_digit);
                                        // A two-digit credit splits into tens and units, so 25
                                        // shows the images for 2 and 5; a single digit hides the
                                        // tens image.
                                        if (credit > 9) {
                                            //两位数积分
                                            if (ivDecade != null) {
                                                ivDecade.setVisibility(View.VISIBLE);
                                                ivDecade.setImageDrawable(getResources().getDrawable(getDrawResourceId(credit / 10)));
                                            }
                                            if (ivDigit != null) {
                                                ivDigit.setImageDrawable(getResources().getDrawable(getDrawResourceId(credit % 10)));
                                            }
                                        } else {
                                            //一位数积分
                                            if (ivDecade != null) {
                                                ivDecade.setVisibility(View.INVISIBLE);
                                            }
                                            if (ivDigit != null) {
                                                ivDigit.setImageDrawable(getResources().getDrawable(getDrawResourceId(credit)));
                                            }
                                        }
                                        presenter.matchSuccess(isLastPoint);
                                    } else {
                                        alertDialogAnswerResult.setContentView(R.layout.dialog_question_fail);
                                        presenter.matchSuccess(isLastPoint);
                                    }

                                    // The result dialog is dismissed two seconds later from a
                                    // background thread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(2000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            alertDialogAnswerResult.dismiss();
                                        }
                                    }.start();
                                }
                            });
                        }
                    }
                    break;
                // The matching screen ran out of time; only a toast is shown and the point stays
                // unreached.
                case MatchConstant.MATCH_IMAGE_TIMEOUT:
                    //拍照时间已过
                    Toast.makeText(this, getString(R.string.str_tips_match_timeout), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                onSignedUp();
            }
        }
    }

    /**
     * Records the zoom level each time the camera settles.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (zoomLevel != cameraPosition.zoom) {
            zoomLevel = cameraPosition.zoom;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_activity);
        ButterKnife.bind(this);
        // TextureMapView needs the activity lifecycle forwarded: onCreate here, and onResume,
        // onPause, onSaveInstanceState and onDestroy in the matching callbacks below.
        mapView.onCreate(savedInstanceState);
        initMap();//在initFragments,slideBottomBar之前执行
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityId = extras.getInt(ACTIVITY_ID);
            activityType = getIntent().getExtras().getInt(ACTIVITY_TYPE);
        }
        initSounds();
        initFragments();
        slideBottomBar(false);
        //唤醒
        acquireWakeLock();
        // The key is the stored UID and the activity id joined by an underscore, e.g. UID 42 and
        // activity 7 give "42_7", which the presenter prefixes with reach_, track_ or qa_.
        gameKey = SPreference.getInstance().getValue("UID", 0) + "_" + activityId;
        presenter = new GamePresenter();
        presenter.initActivityData(activityId);
        //绑定服务
        bindService(new Intent(GameActivity.this, OngoingService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        gameStarted = false;
        soundPool.release();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        releaseWakeLock();
        unbindService(serviceConnection);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (presenter.isOngoing()) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定要退出游戏吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //离开该页面的时候保存达到点与轨迹
                                presenter.saveReachPointAndTrackIntoFile();
                                dialog.dismiss();
                                GameActivity.this.finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                this.finish();
            }
        }
        return false;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                LogUtil.d("经度" + amapLocation.getLongitude() + ",纬度" + amapLocation.getLatitude());
                LatLng newLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                long newTime = System.currentTimeMillis();

                //精度不超过40米、距上次定位超过6秒或移动速度未超限时，认为是合法定位点
                boolean valid = amapLocation.getAccuracy() <= GameConstants.MAX_ACCURACY
                        || currentLocation == null
                        || newTime - lastLocationTime > 6000L
                        || MapUtil.getDistance(newLocation, currentLocation) / (newTime - lastLocationTime) < GameConstants.MAX_SPEED;
                // The speed check divides distance by elapsed milliseconds, e.g. 30 over 2000 ms
                // gives 0.015 to compare with MAX_SPEED. Only a valid position goes to isInMap,
                // but every successful update still replaces currentLocation, the timestamp and
                // the matched point below.
                if (valid) {
                    //到达活动区域
                    activityData.isInMap(newLocation);
                }
                // While ongoing, each position is appended to the track as "longitude,latitude",
                // longitude first.
                if (ongoing) {
                    activityData.addTrack(amapLocation.getLongitude() + "," + amapLocation.getLatitude());
                }

                currentLocation = newLocation;
                lastLocationTime = newTime;

                // The previous point is kept so a newly matched point can be told apart from the
                // same point seen again.
                GamePoint originPoint = currentPoint;
                currentPoint = gameRace.getMatchPoint(activityData, newLocation);
                presenter.showDebugInfo(amapLocation.getAccuracy());

                // Three cases when a point is matched: farther than DISPLAY_MATCH_PIC_DISTANCE
                // closes an open panel; a newly matched point in range only loads its picture and
                // clears pendingMatch; the same point in range on a later update opens the panel
                // if the game has started, the glass is ready and the player has not closed it.
                if (currentPoint != null) {
                    loadPointImages(currentPoint);
                    float distance = MapUtil.getDistance(currentLocation, MapUtil.locationToLatLng(currentPoint.getLocation()));
                    if (distance > GameConstants.DISPLAY_MATCH_PIC_DISTANCE) {
                        //当前目标太远，需要重新锁定
                        if (!glassReady) {
                            exitMatchingMode();
                        }
                    } else if (!currentPoint.equals(originPoint)) {
                        //发现新目标, 自动锁定搜索板
                        pendingMatch = false;

                        // The new target picture loads without a fade, in the same clue, then
                        // answer, then too-far order as enterMatchingMode.
                        if (!TextUtils.isEmpty(currentPoint.getCluePic())) {
                            String imgUrl;
                            imgUrl = "http://pics.gamehost.example/" + currentPoint.getCluePic();
                            Glide.with(this).load(imgUrl).dontAnimate().into(ivGameTarget);
                        } else {
                            if (!TextUtils.isEmpty(currentPoint.getPic())) {
                                String imgUrl;
                                imgUrl = "http://pics.gamehost.example/" + currentPoint.getPic();
                                Glide.with(this).load(imgUrl).dontAnimate().into(ivGameTarget);
                            } else {
                                Glide.with(this).load(Integer.valueOf(R.drawable.point_too_far)).dontAnimate().into(ivGameTarget);
                            }
                        }
                    } else {
                        //趋近于目标点
                        if (gameStarted && glassReady && !pendingMatch) {
                            enterMatchingMode();
                        }
                    }
                } else {
                    // With no matchable point the too-far image is shown and the panel is closed.
                    Glide.with(this).load(Integer.valueOf(R.drawable.point_too_far)).dontAnimate().into(ivGameTarget);
                    //需要进入未找到目标态
                    exitMatchingMode();
                    ivGameTarget.refreshDrawableState();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        startService(new Intent(GameActivity.this, OngoingService.class).putExtras(getIntent()));
    }

    /**
     * Denied permissions are only logged; nothing is requested again here.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtil.i("onPermissionsDenied:" + requestCode + " " + JSON.toJSONString(perms));
    }

    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtil.i("onPermissionsGranted:" + requestCode + " " + JSON.toJSONString(perms));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        //解除后台服务
        Intent intent = new Intent(GameActivity.this, OngoingService.class);
        stopService(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the saved state to the map view as its lifecycle requires.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick
    void onTeamRankingClick() {
        avBottomBarViewpager.setCurrentItem(2);
        rlBottomBar.setBackgroundResource(R.drawable.bg_gamedetail_sort_team);
    }

    /**
     * Plays a loaded sample at the music stream's current volume as a fraction of its maximum:
     * volume 6 of 15 gives 0.4 on both channels, with priority 1, no loop and normal rate.
     */
    public void playSound(int key) {
        float volume;
        float audioMaxVolume = 0.f;
        float audioCurrentVolume;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            audioCurrentVolume = 0.f;
        }
        volume = audioCurrentVolume / audioMaxVolume;
        //返回一个streamID，可通过此ID使用停止该资源
        soundPool.play(soundIds.get(key), volume, volume, 1, 0, 1f);
    }

    /**
     * Slides the progress area sideways by four times its width when shown and back to 0 when
     * hidden.
     */
    public void progressbarWeight(final boolean display) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int viewWidth = rlGameProgress.getWidth();
                PropertyValuesHolder pProg;

                if (display) {
                    pProg = PropertyValuesHolder.ofFloat("translationX", viewWidth * 4);
                } else {
                    pProg = PropertyValuesHolder.ofFloat("translationX", 0.0f);
                }
                ObjectAnimator.ofPropertyValuesHolder(rlGameProgress, pProg).setDuration(250).start();
            }
        });
    }

    /**
     * Copies the score string from activityData into the label.
     */
    public void refreshScore() {
        tvGameScore.setText(activityData.getScoreStr());
    }

    /**
     * Reverses fadeOutTips; setFillAfter keeps the tips visible after the 150 ms fade.
     */
    public void setBottomHintTipsTextToVisible() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(150);
        animation.setFillAfter(true);
        rlGameTips.startAnimation(animation);
    }

    public void setProgressMaxValue(int Max) {
        pbGameSchedule.setMax(Max);
    }

    public void setProgressValue(int value) {
        // Sets progress to an absolute count, such as the number of finished points when a game
        // starts or resumes.
        pbGameSchedule.setProgress(value);
        pbGameSchedule.refreshDrawableState();
    }

    public void setProgressValueAdd() {
        // Adds one reached point; ProgressBar keeps the value within 0 and its maximum.
        int value = pbGameSchedule.getProgress() + 1;
        pbGameSchedule.setProgress(value);
        pbGameSchedule.refreshDrawableState();
    }

    /**
     * Adds a marker for each point according to its type. dxLocation is "longitude,latitude", so
     * index 1 becomes the latitude: "116.39,39.90" gives LatLng(39.90, 116.39). Trace start and
     * end labels sit 0.00005° of latitude, roughly 5.5 m, north of the point itself.
     */
    public void showGamePoint(Collection<GamePoint> aPoints) {
        if (aPoints != null && aPoints.size() != 0) {
            Marker marker = null;
            for (GamePoint point : aPoints) {
                String[] points = point.getDxLocation().split(",");
                LatLng latLng = new LatLng(Double.valueOf(points[1]), Double.valueOf(points[0]));

                if (point.getPointType() == GameConstants.POINT_TYPE_START) {
                    //起点
                    MarkerOptions markerOption = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_game_start)).anchor(0.5f, 0.5f)
                            .position(latLng);
                    marker = aMap.addMarker(markerOption);
                }

                if (point.getPointType() == GameConstants.POINT_TYPE_END) {
                    //终点
                    MarkerOptions markerOption = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_game_end)).anchor(0.5f, 0.5f)
                            .position(latLng);
                    marker = aMap.addMarker(markerOption);
                }

                if (point.getPointType() == GameConstants.POINT_TYPE_PROCESSING) {
                    //常规签到点
                    MarkerOptions markerOption = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_game_ing)).anchor(0.5f, 0.5f)
                            .position(latLng);
                    marker = aMap.addMarker(markerOption);
                }

                if (point.getPointType() == GameConstants.POINT_TYPE_TRACE_START) {
                    //起点标记，略向北偏移
                    LatLng labelPosition = new LatLng(latLng.latitude + 0.00005, latLng.longitude);
                    MarkerOptions markerOption = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start_point)).anchor(0.5f, 0.5f)
                            .position(labelPosition);
                    marker = aMap.addMarker(markerOption);
                }

                if (point.getPointType() == GameConstants.POINT_TYPE_TRACE_END) {
                    //终点标记，略向北偏移
                    LatLng labelPosition = new LatLng(latLng.latitude + 0.00005, latLng.longitude);
                    MarkerOptions markerOption = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end_point)).anchor(0.5f, 0.5f)
                            .position(labelPosition);
                    marker = aMap.addMarker(markerOption);
                }

                if (marker != null) {
                    pointMarkers.add(marker);
                }
            }
        }
    }

    /**
     * Opens a full-screen ranking dialog and loads page 1 through loadRanking. A bottom pull asks
     * for the next page and appends it, a top pull clears the list and reloads from page 1, and
     * dismissing the dialog empties rankItems so the next opening starts from an empty list.
     */
    public void showRank() {
        final AlertDialog dialog = new AlertDialog.Builder(GameActivity.this, R.style.MyTranslationDialog).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_ranking);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                rankItems.clear();
                rankingsAdapter.notifyDataSetChanged();
            }
        });

        ListView lvRanking = dialog.findViewById(R.id.lv_ranking_content);
        if (lvRanking != null) {
            lvRanking.setFooterDividersEnabled(false);
            lvRanking.setHeaderDividersEnabled(false);
            rankingsAdapter = new RankingsAdapter(dialog.getContext(), rankItems);
            lvRanking.setAdapter(rankingsAdapter);
        }

        final RankingParams params = new RankingParams();
        params.activityId = activityId;
        params.type = activityType;
        params.pageNumber = 1;
        params.service = "com.alvovex.Activity.getRanking";

        final SwipyRefreshLayout swipeRefreshLayout = dialog.findViewById(R.id.rank_swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            loadRanking(params, swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    // pageNumber changes before the request; on failure loadRanking steps it back
                    // again.
                    if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        params.pageNumber++;
                    } else if (direction == SwipyRefreshLayoutDirection.TOP) {
                        rankItems.clear();
                        rankingsAdapter.notifyDataSetChanged();
                        params.pageNumber = 1;
                    }
                    loadRanking(params, swipeRefreshLayout);
                }
            });
        }

        ImageButton btnClose = dialog.findViewById(R.id.dialog_pre_entry_close);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the full-screen achievement dialog: activity name, player nickname and avatar,
     * mileage, elapsed time, rank, score for all but personal races, a small map with the track, a
     * share button and a button that moves on to the ranking dialog.
     */
    public void showScore() {
        final AlertDialog dialog = new AlertDialog.Builder(GameActivity.this, R.style.MyTranslationDialog).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_achievement);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        TextView tvTopTitle = dialog.findViewById(R.id.dialog_achievement_active_name);
        if (tvTopTitle != null) {
            tvTopTitle.setText(activityData.getName());
        }

        final String mileage;

        final String username = SPreference.getInstance().getValue("NICKNAME", "");
        final String avatar = SPreference.getInstance().getValue("HEADICON", "");

        TextView tvUsername = dialog.findViewById(R.id.dialog_achievement_username);
        if (tvUsername != null) {
            tvUsername.setText(username);
        }

        ImageView ivHeadImg = dialog.findViewById(R.id.iv_achievement_mine_avatar);
        if (TextUtils.isEmpty(avatar)) {
            Picasso.get().load(R.drawable.icon_default_head).transform(new CircleTransform()).placeholder(R.drawable.default_avatar).into(ivHeadImg);
        } else {
            Picasso.get().load(avatar).transform(new CircleTransform()).placeholder(R.drawable.default_avatar).into(ivHeadImg);
        }

        // Mileage of 1000 or more is shown in kilometres, so 2500 becomes "2.5 公里", while 800
        // stays "800 米".
        if (activityData.getMileage() >= 1000) {
            double distance = activityData.getMileage() / 1000.0;
            mileage = String.valueOf(distance) + " 公里";
        } else {
            mileage = String.valueOf(activityData.getMileage()) + " 米";
        }

        TextView tvMileage = dialog.findViewById(R.id.dialog_achievement_mileage);
        if (tvMileage != null) {
            tvMileage.setText(mileage);
        }

        TextView tvElapsed = dialog.findViewById(R.id.dialog_achievement_elapsed);
        if (tvElapsed != null) {
            tvElapsed.setText(activityData.getUserElapsed());
        }

        TextView tvRank = dialog.findViewById(R.id.dialog_achievement_ranking);
        if (tvRank != null) {
            tvRank.setText(activityData.getMyRankStr());
        }

        // Personal races have no score, so the score view keeps whatever its layout holds.
        if (activityData.getType() != GameConstants.TYPE_PERSONAL_RACE) {
            TextView tvScore = dialog.findViewById(R.id.dialog_achievement_score);
            if (tvScore != null) {
                tvScore.setText("积分 " + activityData.getScore());
            }
        }

        final TextureMapView mapView = dialog.findViewById(R.id.dialog_mv_achievement);
        // The dialog's map view follows the dialog: it is created from the dialog's saved state
        // and destroyed in the dismiss listener below, and the track is drawn over the map picture
        // when one was loaded.
        if (mapView != null) {
            mapView.onCreate(dialog.onSaveInstanceState());
            mapView.setTop(999);

            if (mapBitmap == null) {
                MapUtil.showTrack(mapView.getMap(), activityData, null);
            } else {
                MapUtil.showTrack(mapView.getMap(), activityData, mapBitmap);
            }
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mapView != null) {
                    mapView.onDestroy();
                }
            }
        });

        ImageButton btnShare = dialog.findViewById(R.id.dialog_achievement_imagebutton_share);
        if (btnShare != null) {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String uid = String.valueOf(SPreference.getInstance().getValue("UID", 0));
                    OnekeyShare oks = new OnekeyShare();
                    oks.disableSSOWhenAuthorize();//关闭SSO授权
                    // The share content is filled per platform by name: the title carries the
                    // mileage, the body lists elapsed time, speed and calories, and the link
                    // carries the activity id and the player's UID; platforms not listed keep
                    // OnekeyShare's defaults.
                    oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                        @Override
                        public void onShare(Platform platform, Platform.ShareParams params) {
                            String shareUrl = "http://www.gamehost.example/share/index.php?activityID=" + activityData.getActivityId() + "&uid=" + uid;
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.about_logo);
                            String title = "我用公园寻宝跑了" + mileage + "\n";

                            StringBuilder builder = new StringBuilder();
                            builder.append("用时：").append(activityData.getUserElapsed()).append("\n");
                            builder.append("时速：").append(activityData.getSpeedStr()).append("\n");
                            builder.append("消耗热量：").append(activityData.getCal());

                            if ("Wechat".equals(platform.getName())) {
                                params.setTitle(title);
                                params.setImageData(bitmap);
                                params.setText(builder.toString());
                                params.setShareType(Platform.SHARE_WEBPAGE);
                                params.setUrl(shareUrl);
                            } else if ("SinaWeibo".equals(platform.getName())) {
                                if (!platform.isClientValid()) {
                                    params.setUrl(shareUrl);
                                }
                                params.setText(title);
                            } else if ("Qzone".equals(platform.getName())) {
                                params.setTitle(title);
                                params.setTitleUrl(shareUrl);
                                params.setText(builder.toString());
                                params.setSite(getString(R.string.app_name));
                                params.setSiteUrl(shareUrl);
                            } else if ("WechatMoments".equals(platform.getName())) {
                                params.setTitle(title);
                                params.setImageData(bitmap);
                                params.setText(builder.toString());
                                params.setShareType(Platform.SHARE_WEBPAGE);
                                params.setUrl(shareUrl);
                            } else if ("QQ".equals(platform.getName())) {
                                params.setTitle(title);
                                params.setTitleUrl(shareUrl);
                                params.setText(builder.toString());
                                params.setImageUrl("http://www.gamehost.example/images/app/subtitle.png");
                            } else if ("WechatFavorite".equals(platform.getName())) {
                                params.setTitle(title);
                                params.setImageData(bitmap);
                                params.setText(builder.toString());
                                params.setShareType(Platform.SHARE_WEBPAGE);
                                params.setUrl(shareUrl);
                            }
                        }
                    });
                    oks.show(getApplicationContext());
                }
            });
        }

        final Button btnOpenRanking = dialog.findViewById(R.id.btn_open_ranking);
        if (btnOpenRanking != null) {
            btnOpenRanking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the ranking first and then closes the achievement dialog.
                    showRank();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Draws the player's track on the main map, over the map picture when showBitmap is true.
     */
    public void showTrack(boolean showBitmap) {
        if (showBitmap) {
            MapUtil.showTrack(aMap, activityData, mapBitmap);
        } else {
            MapUtil.showTrack(aMap, activityData, null);
        }
    }

    /**
     * 点击排名
     */
    @OnClick
    void sortOnClick() {
        // Switches to the player ranking page at index 1 with its background.
        avBottomBarViewpager.setCurrentItem(1);
        rlBottomBar.setBackgroundResource(R.drawable.bg_gamedetail_sort);
    }

    /**
     * Moves the in-game widgets into view: the score for point races and free point races, the end
     * button only for free point races, and the timer, ranking, progress, glass and introduction
     * for every type, while the bottom bar slides away. The progress maximum is the number of line
     * points and its value the finished count, e.g. 3 of 8.
     */
    public void startGameAnimation() {
        if (activityData.getType() == GameConstants.TYPE_POINT_RACE ||
                activityData.getType() == GameConstants.TYPE_FREEDOM_POINT_RACE) {
            slideScore(true);
        }
        if (activityData.getType() == GameConstants.TYPE_FREEDOM_POINT_RACE) {
            endWeight(true);
        }
        slideTimer(true);
        slideRanking(true);
        progressbarWeight(true);
        matchingGlass(true);
        slideIntroduction(true);
        slideBottomBar(false);
        pbGameSchedule.setMax(activityData.getLine().size());
        setProgressValue(activityData.getFinished().size());
    }

    /**
     * Ends the visible game: stops location updates, which needs startLocationClient to have run,
     * clears gameStarted so the timer and beep threads exit after their current pause, slides the
     * widgets back and shows the bottom bar. With the panel closed it also runs exitMatchingMode
     * and then leaves glassReady false, so a later glass tap takes the closing branch.
     */
    public void stopGameAnimation() {
        locationClient.stopLocation();
        gameStarted = false;

        slideScore(false);
        endWeight(false);
        slideTimer(false);
        slideRanking(false);
        progressbarWeight(false);
        matchingGlass(false);
        slideIntroduction(false);
        slideBottomBar(true);

        if (glassReady) {
            exitMatchingMode();
            glassReady = false;
        }
    }

    /**
     * Download job for one picture URL, run on plain Threads from loadPointImages; its running and
     * downloadSuccess flags are read from other threads between runs.
     */
    private class MatchImageDownloadThread implements Runnable {

        private String imgUrl;
        private boolean downloadSuccess = false;
        private boolean running = false;

        MatchImageDownloadThread(String matchImg) {
            imgUrl = matchImg;
        }

        boolean isDownloadSuccess() {
            return downloadSuccess;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            // running is set before the blocking download and reset in finally, so loadPointImages
            // does not start a parallel run and can retry after a failure.
            running = true;
            try {
                // Glide's downloadOnly(...).get() blocks until the full-size file is in Glide's
                // cache; a null file leaves downloadSuccess false, and any exception is logged and
                // leaves it false too.
                if (Glide.with(GameActivity.this).load(imgUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get() == null) {
                    LogUtil.e("Download [" + imgUrl + "] Bitmap is null!");
                    return;
                }
                downloadSuccess = true;
                Log.e("match_image", "匹配图片:" + imgUrl + "下载成功:");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                running = false;
            }
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    /**
     * Game logic of the screen, kept as an inner class so it reads and writes the activity's
     * fields directly: loading and caching progress, starting the game, uploading check-ins and
     * signing up.
     */
    public class GamePresenter {
        /**
         * Tile address template whose four %d slots are map id, zoom, x and y, in the order
         * getTileUrl fills them.
         */
        final String url = "http://tiles.gamehost.example/%d_%d_%d_%d.png";

        /**
         * Loads the map picture when the activity has one, halving its width with
         * halfWidthTransform, then on the UI thread starts location updates and frames the game
         * area. Without tile configuration the picture is laid over the bounds as a ground
         * overlay; with it, the zoom range is limited and 256 px server tiles are shown.
         */
        private void addMapOverlay(final ActivityData gameData) {
            if (!TextUtils.isEmpty(gameData.getMap().getPic())) {
                try {
                    mapBitmap = Picasso.get().load(gameData.getMap().getPic()).transform(halfWidthTransform).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLocationClient();
                    //覆盖层的边界
                    String[] bounds = gameData.getMap().getBound().split(";");
                    // The bound string holds two locations separated by ';', southwest first and
                    // northeast second, each parsed with MapUtil.locationToLatLng.
                    LatLng southwestPoint = MapUtil.locationToLatLng(bounds[0]);
                    LatLng northeastPoint = MapUtil.locationToLatLng(bounds[1]);

                    //设置地图中心点
                    final LatLng mapCenter = MapUtil.locationToLatLng(gameData.getMap().getCenter());
                    //移动镜头
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder
                            (aMap.getCameraPosition()).target(mapCenter).build()));
                    // The camera first centres on the map centre, then fits both corners with 10
                    // px padding.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().
                            include(southwestPoint).include(northeastPoint).build(), 10));
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After a 100 ms pause on the UI thread the fitted zoom is read, and a zoom
                    // below MIN_MAP_ZOOM is raised to it.
                    if (aMap.getCameraPosition().zoom < GameConstants.MIN_MAP_ZOOM) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(GameConstants.MIN_MAP_ZOOM));
                    }

                    // The tile setting decides between one ground picture and server tiles; with
                    // tiles the zoom range is clamped to MIN_MAP_ZOOM through 18.
                    String tileConfig = gameData.getMap().getTile();
                    if (tileConfig == null || TextUtils.isEmpty(tileConfig)) {
                        if (mapBitmap != null) {
                            aMap.addGroundOverlay(new GroundOverlayOptions()
                                    .positionFromBounds(new LatLngBounds(southwestPoint, northeastPoint))
                                    .image(BitmapDescriptorFactory.fromBitmap(mapBitmap)));
                        }
                    } else {
                        aMap.setMinZoomLevel(GameConstants.MIN_MAP_ZOOM);
                        aMap.setMaxZoomLevel(18f);

                        //将自定义 UrlTileProvider 对象传入 TileOverlayOptions
                        aMap.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
                            @Override
                            public URL getTileUrl(int x, int y, int zoom) {
                                URL url = null;
                                try {
                                    // Locale.US keeps the digits ASCII, so map 5 at zoom 16, tile
                                    // x 53958, y 24825 fills the name as 5_16_53958_24825.png; a
                                    // URL that cannot be built returns null for that tile.
                                    String tileUrl = String.format(Locale.US, "http://tiles.gamehost.example/%d_%d_%d_%d.png", gameData.getMap().getMapId(), zoom, x, y);
                                    url = new URL(tileUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return url;
                            }
                        }).diskCacheEnabled(true).diskCacheDir("/storage/emulated/0/amap/cache").diskCacheSize(100000).memoryCacheEnabled(true).memCacheSize(100000));
                    }
                }
            });
        }

        /**
         * Removes the cached reach points, track and quiz answers once the server has accepted
         * them.
         */
        private void cleanLocalTrackData() {
            SPreference.getInstance().removeKey("reach_" + gameKey);
            SPreference.getInstance().removeKey("track_" + gameKey);
            SPreference.getInstance().removeKey("qa_" + gameKey);
        }

        /**
         * Stores the not-yet-uploaded reach points, track and quiz answers under keys ending in
         * gameKey, overwriting any earlier copy; initActivityData merges them back on the next
         * load.
         */
        private void saveReachPointAndTrackIntoFile() {
            SPreference.getInstance().setValue("reach_" + gameKey, activityData.getTempReach());
            SPreference.getInstance().setValue("track_" + gameKey, activityData.getTempTrack());
            SPreference.getInstance().setValue("qa_" + gameKey, activityData.getTempQa());
        }

        /**
         * 根据活动的难易程度，去调定位相关的设置
         */

        private void setDifficultLevel() {
            // 设定定位蓝点
            if (activityData.getDifficult() == 0) {
                // Difficulty 0 rotates the map with the player, 1 follows the player, and 2 only
                // shows the marker without enabling the my-location layer here; other values
                // change nothing.
                applyLocationStyle(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE);
                aMap.setMyLocationEnabled(true);
            } else if (activityData.getDifficult() == 1) {
                applyLocationStyle(MyLocationStyle.LOCATION_TYPE_FOLLOW);
                aMap.setMyLocationEnabled(true);
            } else if (activityData.getDifficult() == 2) {
                //高级
                applyLocationStyle(MyLocationStyle.LOCATION_TYPE_SHOW);
            }
        }

        private void showDebugInfo(float accuracy) {
        }

        /**
         * 1.标志游戏开始
         * 2.修改ui
         * 3.开启定时线程
         * 4.播放音乐的提示线程
         */
        private void startGame() {
            // Reached from checkStart when the player is near enough and from initActivityData
            // when a running game resumes. ongoing is not set here, so the clock shows time only
            // once a start time exists and a match or resume has set ongoing.
            gameStarted = true;
            setDifficultLevel();
            startGameAnimation();
            new TimingThread().start();
            new PlayNotifySoundThread().start();
        }

        /**
         * Starts the game only with a known position and a matchable point. Farther than
         * NAVIGATION_DISTANCE it offers navigation in the first installed of two navigation apps
         * checked by package name, converting the target with CoodinateCovertor.bd_encrypt for the
         * first and passing raw coordinates to the second; declining, or having neither app,
         * leaves the game unstarted.
         */
        public void checkStart() {
            if (currentLocation == null) {
                showToast("定位失败,请检查软件权限!");
                return;
            }
            if (currentPoint == null) {
                showToast("离匹配点较远");
                return;
            }
            final LatLng target = MapUtil.locationToLatLng(currentPoint.getLocation());
            if (target != null) {
                float distance = MapUtil.getDistance(currentLocation, target);
                if (distance > GameConstants.NAVIGATION_DISTANCE) {
                    new AlertDialog.Builder(GameActivity.this).setTitle("提示").setMessage("离寻宝点较远，是否开启地图导航?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = null;
                            try {
                                if (CommonUtils.isAvilible(GameActivity.this, "com.baidu.BaiduMap")) {
                                    LatLng end = CoodinateCovertor.bd_encrypt(target);
                                    intent = Intent.getIntent("intent://map/direction?destination=latlng:"
                                            + end.latitude + "," + end.longitude
                                            + "|name:我的目的地&mode=driving&&src=我的位置#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                    startActivity(intent);
                                } else if (CommonUtils.isAvilible(GameActivity.this, "com.autonavi.minimap")) {
                                    intent = Intent.getIntent("androidamap://navi?sourceApplication=我的位置&poiname=我的目的地&lat="
                                            + target.latitude + "&lon=" + target.longitude + "&dev=0");
                                    startActivity(intent);
                                }
                            } catch (URISyntaxException e) {
                                Log.e("intent", e.getMessage());
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    startGame();
                }
            }
        }

        /**
         * Requests the activity's data and, on code 0, installs it: picks gameRace, adds the map
         * overlay, merges or discards cached progress, redraws the detail page and the map,
         * resumes a running game, re-sends cached progress of a finished game, and prefetches
         * every line point's pictures unless the game is finished or failed. A null reply shows a
         * network toast, another code a data toast, and an unsupported type stops after its toast.
         */
        void initActivityData(int aActivityId) {
            GetActiveInfoParams params = new GetActiveInfoParams();
            params.token = SPreference.getInstance().getValue("token", "");
            params.activityId = aActivityId;

            ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
                @Override
                public void onResultBack(BaseResultParams bParams) {
                    if (bParams == null) {
                        showToast("网络异常!");
                    } else if (bParams.code == 0) {
                        activityData = (ActivityData) bParams;
                        gameRace = GameRaceFactory.getRace(activityData.getType());
                        if (gameRace == null) {
                            showToast("不支持的游戏类型");
                        } else {
                            addMapOverlay(activityData);
                            // An unregistered player's cached reach points and track are deleted
                            // while the quiz key is left; for a registered player the caches are
                            // appended to the server data and also kept as the pending temp
                            // values.
                            if (activityData.getAttend() == 0) {
                                //用户没有报名，删除缓冲数据
                                SPreference.getInstance().removeKey("reach_" + gameKey);
                                SPreference.getInstance().removeKey("track_" + gameKey);
                            } else {
                                String reach = SPreference.getInstance().getValue("reach_" + gameKey, "");
                                String track = SPreference.getInstance().getValue("track_" + gameKey, "");
                                String qa = SPreference.getInstance().getValue("qa_" + gameKey, "");
                                if (!TextUtils.isEmpty(qa)) {
                                    activityData.setTempQa(qa);
                                }
                                if (!TextUtils.isEmpty(track)) {
                                    // Tracks join with ';', so server "1,2;3,4" plus cached "5,6"
                                    // gives "1,2;3,4;5,6", while reach ids join with ',', so "3,5"
                                    // plus "7" gives "3,5,7".
                                    activityData.setTrack(activityData.getTrack() + ";" + track);
                                    activityData.setTempTrack(track);
                                }
                                if (!TextUtils.isEmpty(reach)) {
                                    activityData.setReach(activityData.getReach() + "," + reach);
                                    activityData.setTempReach(reach);
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    detailFragment.displayGameRaceInfo(activityData);
                                    gameRace.drawOnMap(GameActivity.this, activityData, currentLocation);
                                    slideBottomBar(true);
                                }
                            });

                            if (activityData.getStatus() == GameConstants.STATUS_RUNNING) {
                                //恢复游戏计时
                                ongoing = true;
                                // A game the server reports as running resumes, with ongoing set
                                // first so the clock starts counting as soon as startGame launches
                                // TimingThread.
                                startGame();
                            } else if (activityData.getStatus() == GameConstants.STATUS_FINISH) {
                                //把数据补传给服务器
                                if (!TextUtils.isEmpty(activityData.getTempReach())) {
                                    // A finished game with cached reach points re-sends them with
                                    // the track; on success the server's start time, status,
                                    // elapsed time, track, mileage and rank replace the local
                                    // ones, and either way the map is cleared and redrawn.
                                    final ReachPointParams params = new ReachPointParams();
                                    params.token = SPreference.getInstance().getValue("token", "");
                                    params.activityId = activityData.getActivityId();
                                    params.pointId = activityData.getTempReach();
                                    params.track = activityData.getTempTrack();
                                    ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
                                        @Override
                                        public void onResultBack(BaseResultParams bParams) {
                                            if (bParams != null && bParams.code == 0) {
                                                activityData.uploadSuccess();
                                                cleanLocalTrackData();
                                                final RsltReach datas = (RsltReach) bParams;
                                                activityData.setStartTime(String.valueOf(datas.startTime));
                                                activityData.setStatus(datas.status);
                                                activityData.setElapsed(Long.valueOf(datas.elasped).intValue());
                                                activityData.setTrack(datas.track);
                                                activityData.setMileage(datas.mileage);
                                                activityData.setMyRank(datas.myRank);
                                            }
                                            displayStatus();
                                            clearMapOver();
                                            gameRace.drawOnMap(GameActivity.this, activityData, currentLocation);
                                        }
                                    }, RsltReach.class);
                                }
                            }

                            if (activityData.getStatus() != GameConstants.STATUS_FINISH &&
                                    activityData.getStatus() != GameConstants.STATUS_FAIL) {
                                for (GamePoint point : activityData.getLine()) {
                                    loadPointImages(point);
                                }
                            }
                        }
                    } else {
                        showToast("数据异常!");
                    }
                }
            }, ActivityData.class);
        }

        /**
         * Read by the exit handlers, the back key and TimingThread.
         */
        public boolean isOngoing() {
            return ongoing;
        }

        /**
         * 匹配成功后上报数据并刷新地图与搜索状态
         *
         * @param isLastPoint 如果是最后一个点，上传保存的数据
         */
        public void matchSuccess(final boolean isLastPoint) {
            // Clears pendingMatch so the next point can open the panel by itself. The last point
            // sets finished status, hides the location marker and uploads everything including
            // quiz answers; any other point redraws the map and reports the check-in. Afterwards
            // the matched point is worked out again from the last position.
            pendingMatch = false;

            //上传服务器
            if (isLastPoint) {
                // The local status becomes finished before the upload, so a failed upload still
                // leaves the game finished on this device.
                activityData.setStatus(GameConstants.STATUS_FINISH);
                MyLocationStyle myLocationStyle = aMap.getMyLocationStyle();
                myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
                myLocationStyle.showMyLocation(false);
                aMap.setMyLocationStyle(myLocationStyle);
                final ReachPointParams params = new ReachPointParams();
                params.token = SPreference.getInstance().getValue("token", "");
                params.activityId = activityData.getActivityId();
                params.pointId = activityData.getTempReach();
                params.track = activityData.getTempTrack();
                params.qa = activityData.getTempQa();

                ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
                    @Override
                    public void onResultBack(BaseResultParams bParams) {
                        // On success the server's figures, including the score, replace the local
                        // ones and the cache is cleared.
                        if (bParams != null && bParams.code == 0) {
                            activityData.uploadSuccess();
                            cleanLocalTrackData();
                            final RsltReach datas = (RsltReach) bParams;
                            activityData.setStartTime(String.valueOf(datas.startTime));
                            activityData.setStatus(datas.status);
                            activityData.setElapsed(Long.valueOf(datas.elasped).intValue());
                            activityData.setTrack(datas.track);
                            activityData.setMileage(datas.mileage);
                            activityData.setMyRank(datas.myRank);
                            activityData.setScore(datas.score);
                        } else {
                            //游戏最后一个点，告知成功
                            final int etime = Long.valueOf(System.currentTimeMillis() - Long.valueOf(activityData.getStartTime())).intValue();
                            activityData.setElapsed(etime);
                            activityData.setMileage(MapUtil.getTrackDistance(activityData.getTrack()));
                            String score = tvGameScore.getText().toString();
                            activityData.setScore(Integer.valueOf(score.replace("分", "")));
                            activityData.setMyRank(activityData.getEntries());

                            //断网状态传结束点个点数据，保存
                            saveReachPointAndTrackIntoFile();
                        }

                        // Whatever the upload outcome, the point markers are removed, the race is
                        // redrawn and the finish toast and dialog are shown.
                        clearPointMark();
                        gameRace.drawOnMap(GameActivity.this, activityData, currentLocation);
                        displayStatus();
                        gameFinish();
                    }
                }, RsltReach.class);
            } else {
                // The map is redrawn before the report so the reached point shows at once.
                gameRace.drawOnMap(GameActivity.this, activityData, currentLocation);

                //匹配成功，仅仅是上报一下
                final ReachPointParams params = new ReachPointParams();
                params.token = SPreference.getInstance().getValue("token", "");
                params.activityId = activityData.getActivityId();
                params.pointId = activityData.getTempReach();
                params.track = activityData.getTempTrack();
                params.qa = activityData.getTempQa();

                ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
                    @Override
                    public void onResultBack(BaseResultParams bParams) {
                        //如果网络异常或者失败，用户达到的点和轨迹点都存起来
                        if (bParams == null) {
                            // A null reply or a nonzero code saves the pending data to SPreference
                            // for a later upload.
                            saveReachPointAndTrackIntoFile();
                        } else if (bParams.code == 0) {
                            Log.e("update server", "上报数据成功");
                            activityData.uploadSuccess();
                            cleanLocalTrackData();

                            final RsltReach datas = (RsltReach) bParams;
                            activityData.setStartTime(String.valueOf(datas.startTime));
                            activityData.setStatus(datas.status);
                            // This branch divides the server's elapsed value by 1000, e.g. 125000
                            // becomes 125 s.
                            activityData.setElapsed(Long.valueOf(datas.elasped / 1000).intValue()); //单位：s

                        } else {
                            saveReachPointAndTrackIntoFile();
                        }
                    }
                }, RsltReach.class);
            }

            // The panel state is decided at once from the last known position instead of waiting
            // for the next update: open when the new point is within DISPLAY_MATCH_PIC_DISTANCE,
            // closed otherwise.
            currentPoint = gameRace.getMatchPoint(activityData, currentLocation);
            presenter.showDebugInfo(0);

            if (currentPoint != null) {
                float distance = MapUtil.getDistance(currentLocation, MapUtil.locationToLatLng(currentPoint.getLocation()));
                if (distance > GameConstants.DISPLAY_MATCH_PIC_DISTANCE) {
                    //当前目标太远，需要重新锁定
                    exitMatchingMode();
                } else {
                    enterMatchingMode();
                }
            } else {
                //需要显示未找到目标状态(上次的配方图片还显示)
                exitMatchingMode();
            }
        }

        /**
         * Registers the player. On code 0 the returned line replaces activityData's line and gaps
         * in the reply are reported to CrashReport; a positive entry fee opens OrderInfoActivity
         * for result 100, which ends in onSignedUp through onActivityResult, while a free activity
         * or a reply without data completes the sign-up at once.
         */
        public void signUp() {
            AttendActiveParams params = new AttendActiveParams();
            params.token = SPreference.getInstance().getValue("token", "");
            params.activityId = activityData.getActivityId();

            ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
                @Override
                public void onResultBack(BaseResultParams bParams) {
                    if (bParams == null) {
                        showToast("网络异常2！");
                    } else if (bParams.code == 0) {
                        GameSignUpModel model = (GameSignUpModel) bParams;
                        GameSignUpModel.DataBean data = model.getData();
                        if (data != null) {
                            List<GamePoint> line = data.getLine();
                            if (line != null) {
                                activityData.setLine(line);

                                //签到点缺少题目时上报异常
                                for (GamePoint point : line) {
                                    // Only the first check-in point without a question is
                                    // reported; the loop stops after it.
                                    if (point.getPointType() == GameConstants.POINT_TYPE_PROCESSING && point.getQa() == null) {
                                        try {
                                            String userId = "UserID:" + SPreference.getInstance().getValue("UID", 0);
                                            String activityID = "ActivityID" + activityData.getActivityId();
                                            // The exception is thrown and caught only to hand
                                            // CrashReport.postCatchedException an exception whose
                                            // message joins the activity id, user id and reply
                                            // data.
                                            throw new Exception(activityID + ";" + userId + ";" + data.toString());
                                        } catch (Exception e) {
                                            CrashReport.postCatchedException(e);
                                        }
                                        break;
                                    }
                                }
                            } else {
                                try {
                                    throw new Exception(data.toString());
                                } catch (Exception e) {
                                    CrashReport.postCatchedException(e);
                                }
                            }
                            // A fee above zero routes through the order screen; the activity name
                            // fills the description, title and location extras.
                            if (data.getEntryFee() > 0) {
                                Intent intent = new Intent(GameActivity.this, OrderInfoActivity.class);
                                intent.putExtra("ActivityID", getGameData().getActivityId());
                                intent.putExtra("ActivityIcon", getGameData().getPic());
                                intent.putExtra("ActivityDescription", getGameData().getName());
                                intent.putExtra("ActivityTitle", getGameData().getName());
                                intent.putExtra("ActivityTime", getGameData().getStart());
                                intent.putExtra("ActivityLocation", getGameData().getName());
                                intent.putExtra("ActivityPrice", data.getEntryFee());
                                startActivityForResult(intent, 100);
                            } else {
                                onSignedUp();
                            }
                        } else {
                            onSignedUp();
                        }
                    } else {
                        showToast("报名失败:" + bParams.desc);
                    }
                }
            }, GameSignUpModel.class);
        }

        /**
         * Sends the pending reach points and track without quiz answers and only logs success;
         * nothing is cached or cleared here.
         */
        public void uploadGameLines() {
            final ReachPointParams params = new ReachPointParams();
            params.token = SPreference.getInstance().getValue("token", "");
            params.activityId = activityData.getActivityId();
            params.pointId = activityData.getTempReach();
            params.track = activityData.getTempTrack();

            ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
                @Override
                public void onResultBack(BaseResultParams bParams) {
                    if (bParams != null && bParams.code == 0) {
                        Log.e("update server", "上报数据成功");
                    }
                }
            });
        }
    }

    /**
     * Proximity beeper started by startGame: at or within SOUND_QUICK_DISTANCE of currentPoint it
     * plays the quick sound, below SOUND_SLOW_DISTANCE the slow one, each followed by a one-second
     * pause; farther away, or without a position or point, it waits two seconds in silence.
     */
    private class PlayNotifySoundThread extends Thread {
        @Override
        public void run() {
            for (; ; ) {
                if (currentLocation != null && currentPoint != null) {
                    float distance = MapUtil.getDistance(currentLocation, MapUtil.locationToLatLng(currentPoint.getLocation()));
                    if (distance <= GameConstants.SOUND_QUICK_DISTANCE) {
                        playSound(GameConstants.SOUND_DISTANCE_QUICK);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (distance < GameConstants.SOUND_SLOW_DISTANCE) {
                        playSound(GameConstants.SOUND_DISTANCE_SLOW);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // gameStarted is checked after each pause, so the loop ends at most one pause
                // after the game stops.
                if (!gameStarted) {
                    break;
                }
            }
        }
    }

    /**
     * Game clock started by startGame: while ongoing with a start time it refreshes the timer
     * label once a second, otherwise it checks again every 200 ms, and it ends when gameStarted
     * turns false.
     */
    private class TimingThread extends Thread {
        @Override
        public void run() {
            for (; ; ) {
                if (presenter.isOngoing() && !TextUtils.isEmpty(activityData.getStartTime())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Elapsed seconds are now minus the stored millisecond start time,
                            // divided by 1000: a start of 1,000,000 and a now of 1,065,000 give 65
                            // s, formatted by TimeUtil.getTimingValue.
                            long elapsed = (System.currentTimeMillis() - Long.valueOf(activityData.getStartTime())) / 1000;
                            String value = TimeUtil.getTimingValue(elapsed);
                            tvGameTime.setText(value);
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!gameStarted) {
                    break;
                }
            }
        }
    }

    /**
     * Success animation: looks up the overlay image on this thread and posts three UI tasks in
     * order, which show it, play the count_down_exit animation and set it invisible.
     */
    private class MatchSuccessVideo extends Thread {
        @Override
        public void run() {
            final ImageView anim = findViewById(R.id.match_success);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    anim.setVisibility(View.VISIBLE);
                }
            });
            final Animation scaleAnimation = AnimationUtils.loadAnimation(GameActivity.this, R.anim.count_down_exit);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scaleAnimation.reset();
                    anim.startAnimation(scaleAnimation);
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    anim.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Starting countdown played after the first match: the overlay text shows 3, 2 and 1 with the
     * scale animation and a 900 ms pause between steps, and is then hidden.
     */
    private class CountDown extends Thread {
        @Override
        public void run() {

            final TextView anim = findViewById(R.id.count_down);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    anim.setVisibility(View.VISIBLE);
                }
            });
            final Animation scaleAnimation = AnimationUtils.loadAnimation(GameActivity.this, R.anim.count_down_exit);

            // i = 4, 3 and 2 set "3", "2" and "1"; at i = 1 the sound plays and the loop breaks
            // with no further animation or pause, so about 2.7 s pass before the text hides.
            for (int i = 4; i > 0; i--) {
                playSound(i);
                if (i == 4) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            anim.setText("3");
                        }
                    });
                }
                if (i == 3) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            anim.setText("2");
                        }
                    });
                }
                if (i == 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            anim.setText("1");
                        }
                    });
                }
                if (i == 1) {
                    break;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scaleAnimation.reset();
                        anim.startAnimation(scaleAnimation);
                    }
                });

                try {
                    Thread.sleep(900);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    anim.setVisibility(View.INVISIBLE);
                }
            });
        }

    }
}
