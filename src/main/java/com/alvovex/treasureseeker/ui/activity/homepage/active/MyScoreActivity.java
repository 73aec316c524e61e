/*
 * Shows the logged-in user's result for one activity, along with a map of it. loadActiveInfo
 * fetches the activity info by the activityId extra and stores it in activityInfo, then posts 104
 * on success or 105 on failure. The handler fills the avatar, nickname, rank, name, time and
 * mileage, then loadMapImage downloads the map picture. When that download succeeds,
 * drawMapOverlay lays the picture over its bounds, then drawTrack draws the route and fits the
 * camera to it. The MapView needs every lifecycle callback forwarded, and the share and rank
 * buttons use the loaded info and the activity id.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.ResultGetActiveInfoParams;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.GetActiveInfoParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MyScoreActivity extends BaseActivity implements View.OnClickListener,AMap.OnMapScreenShotListener {
	private String TAG=getClass().getSimpleName();
	/**
	 * 我的成绩控件
	 * */
	private ImageView avatarView;
	private TextView nickView;
	private TextView timeView;
	private TextView rankView;
	
	/**
	 * Read from the "activityId" extra (0 when absent) in loadActiveInfo and forwarded to the
	 * ranking screen.
	 */
	private int activityId;
	private TextView treasureNameView;
	/**
	 * Taken from the "isShowScore" extra and only passed on to MyScore_RankActivity.
	 */
	private boolean showScore;
	/**
	 * 地图相关控件
	 * */
	private MapView mapView;
	private AMap aMap;
	/**
	 * handler
	 * */
	@SuppressLint("HandlerLeak")
	private Handler handler;
	/**
	 * Set by the load callback before 104 is posted; the handler, the map drawing and the share
	 * button all read it.
	 */
	private ResultGetActiveInfoParams activityInfo;
	
	private void initHandler(){
		// 105, 106 and 107 only end the progress dialog, and loadActiveInfo posts 105 for both a
		// missing result and a non-zero code. 104 fills the views and starts the map load.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 105:
				case 106:
				case 107://失败
					cancelProgress();
					break;
				case 104://成功
					cancelProgress();
					UserInfo userInfo=	UserInfoManager.getInstance().getUser();
					// The avatar and nickname come from the stored user, not from the response,
					// and are left unset when no user is stored.
					if(userInfo!=null){
					ImageCache.getInstance(MyScoreActivity.this).displayImage(avatarView, userInfo.headIcon, true);
					nickView.setText(userInfo.nickname);	
					}
					rankView.setText(MyScoreActivity.this.getString(R.string.ranking)+activityInfo.myRank);
					treasureNameView.setText(activityInfo.name);
					// The cast applies before the division, so the result is cut to whole units:
					// 125400 becomes 125.
					String timeUsed=CommonUtil.getTime(MyScoreActivity.this, (int)activityInfo.elapsed/1000);//以秒为单位
					String distance=CommonUtil.getDistance(MyScoreActivity.this, activityInfo.mileage);
					
					StringBuffer sb=new StringBuffer("");
					sb.append(MyScoreActivity.this.getString(R.string.time_use));
					sb.append(timeUsed);
					sb.append(MyScoreActivity.this.getString(R.string.mileage));
					sb.append(distance);
					timeView.setText(sb.toString());
					// The map is only drawn after a successful load, once every text view has been
					// filled.
					loadMapImage();
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 在线加载地图图片
	 * */
	private void loadMapImage() {
		// Width and height limits of 0 make Volley decode the image without scaling, and RGB_565
		// drops alpha to use two bytes per pixel. If the download fails, only a toast appears and
		// neither the overlay nor the track is drawn.
		ImageRequest imageRequest = new ImageRequest(activityInfo.map.pic, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				drawMapOverlay(response);
				drawTrack();
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("网络异常！！！");
			}
		});
		// Tagging the request with this activity lets onDestroy cancel it through cancelAll(this).
		imageRequest.setTag(this);
		MyApplication.getInstance().getRequestQueue().add(imageRequest);
	}
	
	/**
	 * 根据实际坐标，绘制地图覆盖物
	 * */
	private void drawMapOverlay(Bitmap response) {
		// bound holds two corners as "lng,lat;lng,lat", so index 1 of each pair is the latitude:
		// "10.0,20.0;11.0,21.0" gives LatLng(20.0, 10.0) and LatLng(21.0, 11.0). The builder spans
		// both points, so corner order does not matter.
		String bound = activityInfo.map.bound;
		String bounds[] = bound.split(";");
		String left[] = bounds[0].split(",");
		String right[] = bounds[1].split(",");
		
		LatLngBounds mBounds = new LatLngBounds.Builder()
				.include(new LatLng(Double.parseDouble(left[1]), Double.parseDouble(left[0]))).include(new LatLng(Double.parseDouble(right[1]), Double.parseDouble(right[0])))
				.build();
		// positionFromBounds stretches the bitmap over that box, and transparency 0.1 lets the
		// base map show faintly through it.
		GroundOverlayOptions mGroundOverlayOptions = new GroundOverlayOptions()
			.anchor(0.5f, 0.5f)
			.transparency(0.1f)
			.image(BitmapDescriptorFactory.fromBitmap(response))
			.positionFromBounds(mBounds);
		aMap.addGroundOverlay(mGroundOverlayOptions);
	}
	
	
	
	/**
	 * 初始化地图
	 * */
	private void initMap(){
		// The null check keeps the map from being fetched and configured twice; scale, compass and
		// zoom controls are switched off.
		if (aMap == null) {
			// The map is fetched and configured on the UI thread, which runs this at once, so aMap
			// is set before any overlay or track is drawn.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					aMap = mapView.getMap();
					aMap.getUiSettings().setScaleControlsEnabled(false);
					aMap.getUiSettings().setCompassEnabled(false);
					aMap.getUiSettings().setZoomControlsEnabled(false);
				}
			});
		}
	}
	private void initViews(){
		((TextView)findViewById(R.id.title)).setText("我的成绩");
		treasureNameView=(TextView)findViewById(R.id.treasure_name);
		avatarView=(ImageView)findViewById(R.id.avatar);
		nickView=(TextView)findViewById(R.id.nick);
		timeView=(TextView)findViewById(R.id.time);
		rankView=(TextView)findViewById(R.id.myrank);

		
	}
	private void initClickListeners(){
		findViewById(R.id.tittle_back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.rank).setOnClickListener(this);
	}
	
	//根据activityId加载众多信息
	private void loadActiveInfo(){
		//根据当前活动加载地图数据
		Intent intent=getIntent();
		activityId=intent.getIntExtra("activityId", 0);
		// The progress dialog stays up until the handler receives 104 or 105.
		showProgress();
		GetActiveInfoParams params=new GetActiveInfoParams();
		params.token=SPreference.getInstance().getValue("token", "");
		params.activityId=activityId;
		ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
			
			@Override
			public void onResultBack(BaseResultParams params) {
				if (params==null) {
					handler.sendEmptyMessage(105);
				}else{
					activityInfo=(ResultGetActiveInfoParams)params;
					if(activityInfo.code==0){//返回成功
						handler.sendEmptyMessage(104);
					}else{
						handler.sendEmptyMessage(105);
					}
				}
			}
		}, ResultGetActiveInfoParams.class);
	}
	
	private void drawTrack(){
		// With no track text nothing is drawn and the camera is not moved.
		if(TextUtils.isEmpty(activityInfo.track)){
			return;
		}
		String originalTrack=activityInfo.track;
		// Text up to the first ':' is dropped: "x:1.0,2.0;3.0,4.0" leaves "1.0,2.0;3.0,4.0", which
		// yields two points.
		if(originalTrack.contains(":")){
			originalTrack=originalTrack.substring(originalTrack.indexOf(":")+1);
		}
		String locations[]=originalTrack.split(";");
		// Adding 0.5 before the int cast rounds the dimension to the nearest pixel, e.g. 4.6
		// becomes 5.
		int lineWidth=(int)(getResources().getDimension(R.dimen.select_map_line_width)+0.5f);
		List<Integer> colours=new ArrayList<Integer>();
		colours.add(getResources().getColor(R.color.my_score_line_color));//添加颜色
		PolylineOptions polylineOptions=new PolylineOptions();
		polylineOptions.width(lineWidth);
		LatLngBounds.Builder builder=new LatLngBounds.Builder();
		LatLngBounds latLngBounds=null;
		for(int i=0;i<locations.length;i++){
			String point[]=locations[i].split(",");
			// Items that do not split into exactly two parts are skipped. Each kept pair is
			// lng,lat like the bounds string and feeds both the camera box and the line.
			if(point.length==2){
				double lat=Double.parseDouble(point[1]);
				double lng=Double.parseDouble(point[0]);
				LatLng latLng=new LatLng(lat, lng);
				builder.include(latLng);
				polylineOptions.add(latLng);
			}
		}
		latLngBounds=builder.build();
		// The camera fits the whole track with 10 pixels of padding.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
		// One colour in the list gives the whole line that colour.
		polylineOptions.colorValues(colours);
		aMap.addPolyline(polylineOptions);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myscore);
		showScore=getIntent().getBooleanExtra("isShowScore", false);
		mapView=(MapView)findViewById(R.id.myscore_map);
		// MapView must receive onCreate before initMap calls getMap, and the onResume, onPause,
		// onSaveInstanceState and onDestroy overrides below pass on the rest of the lifecycle.
		mapView.onCreate(savedInstanceState);
		initHandler();
		initMap();
		initViews();
		initClickListeners();
		loadActiveInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tittle_back://点击返回
			finish();
			break;
		case R.id.share:
			// Sharing does nothing until the activity info has loaded.
			if (activityInfo != null) {
				CommonUtil.shareMsg(this, getResources().getString(R.string.share_to), "", activityInfo.shareUrl);//分享
			}
			break;
		case R.id.rank://查看排行榜		
			Intent intent=new Intent(MyScoreActivity.this, MyScore_RankActivity.class);
			// The ranking screen gets the same score flag and activity id this screen received.
			intent.putExtra("isShowScore", showScore);
			intent.putExtra("activityId", activityId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests tagged with this activity, such as the map image, are cancelled before
        // the map view is destroyed.
        MyApplication.getInstance().getRequestQueue().cancelAll(this);
        mapView.onDestroy();
    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
	/**
	 * Both screenshot callbacks exist only to satisfy AMap.OnMapScreenShotListener and do nothing.
	 */
	@Override
	public void onMapScreenShot(Bitmap result) {
	}
	@Override
	public void onMapScreenShot(Bitmap arg0, int arg1) {
	}
}
