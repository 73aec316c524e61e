/*
 * Shows treasure maps for the user's area on an AMap map and in a list, switched by two tabs. The
 * activity is the map's location source. When the map activates it, a single high-accuracy fix
 * arrives in onLocationChanged. That method stores the coordinates and the city and area codes,
 * starts a periodic location report for logged-in users, and requests an app token followed by the
 * map list for those codes. Network callbacks post code 100 or 101 to a main-thread Handler, which
 * fills the list and redraws the markers, or clears the in-flight flag. Markers and list rows both
 * open the chosen map's activity list.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.map;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.app.AppBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.app.Result_GetPinParams;
import com.alvovex.treasureseeker.logic.http.httpresult.map.RsltGetMapListParams;
import com.alvovex.treasureseeker.logic.http.map.MapBizManager;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.ReportLocationParams;
import com.alvovex.treasureseeker.model.http.map.GetMapListParams;
import com.alvovex.treasureseeker.model.item.MapItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.MapActiveListActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.message.MessageActivity;
import com.alvovex.treasureseeker.ui.zxing.activity.Mine_CaptureActivity;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the map's LocationSource and as the location client's listener, so every fix passes
 * through onLocationChanged before it is forwarded to the map.
 */
public class TreasureMapActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AMapLocationListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerClickListener, LocationSource {

	private final static String logTag = TreasureMapActivity.class
			.getSimpleName();

	private AMap aMap;

	private MapView mapView;

	/**
	 * Created in initHandler on the UI thread, so handleMessage runs on the main looper. Network
	 * callbacks send 100 for a loaded list and 101 for a failed one; onCreate sends 102 for the
	 * GPS check.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler;

	/**
	 * Handed in by the map through activate and nulled by deactivate; onLocationChanged ignores
	 * fixes while it is null.
	 */
	private OnLocationChangedListener locationListener;

	private AMapLocationClient locationClient;

	private AMapLocationClientOption locationOption;

	private View mapLayout;

	private ImageView searchButton;

	private TextView cityText;

	private TextView mapTab, listTab;

	private ListView listView;

	private MapAdapter mapAdapter;

	/**
	 * Set by the map-list callback; the adapter, the markers and onItemClick all read this same
	 * list, so list positions match its indexes.
	 */
	private ArrayList<MapItem> mapItems;

	/**
	 * Taken from the latest successful fix and passed to the city chooser as its starting value.
	 */
	private String currentCity;

	/**
	 * Sent as the city and area of the map-list request; null until the first successful fix, so a
	 * list request made before then carries no codes.
	 */
	private String cityCode;

	private String areaCode;

	/**
	 * Also read by requestAppToken, so no new app token is fetched while a list request is pending
	 * or after one has succeeded.
	 */
	private boolean mapListRequested;

	/**
	 * Kept parallel to markerItems: entry i of each list belongs to the same map.
	 */
	private List<Marker> markers;

	private List<MapItem> markerItems;

	/**
	 * Non-null once reporting has started; startLocationReport checks this so at most one timer
	 * runs per activity.
	 */
	private Timer reportTimer;

	/**
	 * Written by onLocationChanged and read by the timer task on the timer's own thread each time
	 * it builds a report.
	 */
	private double longitude;

	private double latitude;

	private AlertDialog gpsDialog;

	private TextView errInfoText;

	private AlertDialog locationErrorDialog;

	/**
	 * Limits the location-error dialog to one showing per activity instance, even across repeated
	 * failures.
	 */
	private boolean errorDialogShown = false;

	private void initHandler() {
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					cancelProgress();
					mapAdapter = new MapAdapter(TreasureMapActivity.this,
							mapItems);
					listView.setAdapter(mapAdapter);
					mapAdapter.notifyDataSetChanged();
					// Clearing the map before addMarkers removes the markers of any earlier list,
					// so only the new list's markers remain.
					aMap.clear();
					addMarkers();
					break;
				case 101:
					cancelProgress();
					// Clearing the flag lets a later fix, a tab switch or a login retry the whole
					// token-and-list chain.
					mapListRequested = false;
					break;
				case 102:
					// The dialog is built only when the GPS provider is off; its OK button opens
					// the location settings.
					if (!isGpsEnabled()) {
						gpsDialog = new AlertDialog.Builder(
								TreasureMapActivity.this)
								.setTitle(R.string.prompt)
								.setMessage(R.string.enable_gps)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												openLocationSettings();
												dialog.dismiss();
											}
										}).create();
						gpsDialog.show();
					}
				default:
					break;
				}
			}
		};
	}

	private void initViews() {
		errInfoText = (TextView) findViewById(R.id.location_errInfo_text);
		errInfoText.setVisibility(View.GONE);
		mapLayout = findViewById(R.id.map_layout);
		cityText = (TextView) findViewById(R.id.city);
		searchButton = (ImageView) findViewById(R.id.treasure_map_search);
		mapTab = (TextView) findViewById(R.id.treasure_map);
		listTab = (TextView) findViewById(R.id.treasure_list);
		listView = (ListView) findViewById(R.id.listview);
	}

	private void initMap() {
		// Registering this activity as the location source makes the map call activate, which
		// starts the location client.
		aMap.setLocationSource(this);

		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationStyle(new MyLocationStyle()
				.myLocationType(1));
		aMap.getUiSettings().setScaleControlsEnabled(true);
		// Sets a second style object, which replaces the one set just above.
		setLocationStyle(aMap);
	}

	private void bindListeners() {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);

		mapTab.setOnClickListener(this);
		listTab.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		cityText.setOnClickListener(this);
		searchButton.setOnClickListener(this);

        // message
		findViewById(R.id.tv_message).setOnClickListener(this);

		// scan qrcode
		findViewById(R.id.image_zxing).setOnClickListener(this);
	}

	/**
	 * Runs only for a logged-in user, meaning a non-empty token, and only once: later calls from
	 * new fixes find the timer already set. The task fires at once and then every 180,000 ms (3 ×
	 * 60 × 1000, three minutes). It sends the latest position as "longitude,latitude"; a non-zero
	 * result code is only logged.
	 */
	private void startLocationReport() {
		String token = SPreference.getInstance().getValue("token", "");
		if (!TextUtils.isEmpty(token) && reportTimer == null) {
			reportTimer = new Timer();
			TimerTask reportTask = new TimerTask() {
				@Override
				public void run() {
					ReportLocationParams params = new ReportLocationParams();
					// The token is read again on every run, so each report carries whatever token
					// is stored at that moment.
					params.token = SPreference.getInstance().getValue("token",
							"");
					params.location = longitude + "," + latitude;
					AccountBizManager.getInstance().getCommon(params,
							new IResultCallBack() {
								@Override
								public void onResultBack(
										BaseResultParams _params) {
									if (_params != null) {
										if (_params.code != 0) {
											LogUtil.e(logTag, "reportResult: "
													+ " code: " + _params.code
													+ "  desc: "
													+ _params.desc + _params);
										}
									}
								}
							});
				}
			};
			reportTimer.schedule(reportTask, 0, 3 * 60 * 1000);
		}
	}

	/**
	 * Fetches a fresh app token, stores it as app_token and then requests the map list. Does
	 * nothing while mapListRequested is set; a null reply or a non-zero code ends the chain
	 * without a retry.
	 */
	private void requestAppToken() {
		if (!mapListRequested) {
			AppBizManager.getInstance().getAppToken(new IResultCallBack() {
				@Override
				public void onResultBack(BaseResultParams _params) {
					if (_params != null) {
						Result_GetPinParams params = (Result_GetPinParams) _params;
						if (params.code == 0) {
							SPreference.getInstance().setValue("app_token",
									params.token);
							requestMapList();
						}
					}
				}
			});
		}
	}

	/**
	 * Needs a stored app token; with none it returns without sending anything or setting the flag.
	 * Each reply goes to messageHandler instead of touching views here.
	 */
	private void requestMapList() {
		String appToken = SPreference.getInstance().getValue("app_token", "");
		if (!TextUtils.isEmpty(appToken)) {
			// The flag is set before the reply arrives and is cleared only when the request fails,
			// so a successful list is fetched at most once per activity.
			if (!mapListRequested) {
				mapListRequested = true;
				GetMapListParams params = new GetMapListParams();
				params.token = appToken;
				params.city = cityCode;
				params.area = areaCode;
				MapBizManager.getInstance().getMapList(params,
						new IResultCallBack() {
							@Override
							public void onResultBack(BaseResultParams _params) {
								if (_params == null) {
									messageHandler.sendEmptyMessage(101);
								} else {
									RsltGetMapListParams params = (RsltGetMapListParams) _params;
									if (params.code == 0) {
										// Stored before message 100 is sent, so the handler finds
										// the new list when it runs.
										mapItems = params.maps;
										messageHandler.sendEmptyMessage(100);
									} else {
										messageHandler.sendEmptyMessage(101);
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Each item's center is read as "longitude,latitude": for "116.40,39.90" the marker goes at
	 * latitude 39.90, longitude 116.40. An item whose center is null or malformed throws inside
	 * the try and is only logged, so it gets neither a marker nor a markerItems entry. A null or
	 * empty list leaves the markers and markerItems fields unchanged.
	 */
	private void addMarkers() {
		if (mapItems != null && mapItems.size() != 0) {
			ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
			ArrayList<MapItem> items = new ArrayList<MapItem>();
			for (MapItem item : mapItems) {
				try {
					String location = item.center;
					String[] tokens = location.split(",");

					double latitude = Double.parseDouble(tokens[1]);
					double longitude = Double.parseDouble(tokens[0]);

					LatLng latLng = new LatLng(latitude, longitude);

					MarkerOptions options = new MarkerOptions();
					options.anchor(0.5f, 0.5f)
							.position(latLng)
							.title(item.name)
							.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.map_locate)))
							.draggable(true);
					markerOptions.add(options);
					items.add(item);
				} catch (Exception e) {
					LogUtil.e(e.getMessage());
				}
			}
			markers = aMap.addMarkers(markerOptions, true);
			markerItems = items;
		}
	}

	/**
	 * Checks only the GPS provider, so the device counts as disabled here even when network
	 * location is on.
	 */
	private boolean isGpsEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean isGpsEnabled = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		return isGpsEnabled;
	}

	/**
	 * Tries the location settings screen and falls back to the general settings screen if no
	 * activity handles it; a failure of the fallback is ignored.
	 */
	private void openLocationSettings() {
		Intent gpsIntent = new Intent();
		gpsIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(gpsIntent);
		} catch (ActivityNotFoundException ex) {
			gpsIntent.setAction(Settings.ACTION_SETTINGS);
			try {
				startActivity(gpsIntent);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		locationListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			locationOption.setOnceLocation(true);
			locationClient.setLocationListener(this);
			locationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		locationListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1000 is the city search started from onClick. The city text changes only
		// when the extra is non-empty. The location extra is split on its comma, and its first and
		// second parts become the LatLng's first and second arguments before the camera zooms to
		// level 15.
		case 1000:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String city = data.getStringExtra("city");
					if (!TextUtils.isEmpty(city)) {
						cityText.setText(city);
					}
					String location = data.getStringExtra("location");
					String[] locationStr = location.split(",");
					LatLng latLng = new LatLng(Double.parseDouble(locationStr[0]), 
							Double.parseDouble(locationStr[1]));
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.treasure_map_search:
			Intent searchChooseCity = new Intent(this, ChooseCityActivity.class);
			searchChooseCity.putExtra("city", currentCity);
			startActivityForResult(searchChooseCity, 1000);
			break;
		// The map tab only switches highlight and visibility; the list tab also calls
		// requestAppToken, so the list loads when first shown if it has not loaded already.
		case R.id.treasure_map:
			mapTab.setBackgroundResource(R.drawable.tap_left_on);
			listTab.setBackgroundResource(R.drawable.tap_right);
			mapTab.setTextColor(getResources()
					.getColor(R.color.bg_common_orange));
			listTab.setTextColor(getResources().getColor(R.color.white));
			listView.setVisibility(View.GONE);
			mapLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.treasure_list:
			mapTab.setBackgroundResource(R.drawable.tap_left);
			listTab.setBackgroundResource(R.drawable.tap_right_on);
			mapTab.setTextColor(getResources().getColor(R.color.white));
			listTab.setTextColor(getResources()
					.getColor(R.color.bg_common_orange));
			listView.setVisibility(View.VISIBLE);
			mapLayout.setVisibility(View.GONE);
			requestAppToken();
			break;
		// 查看消息
		case R.id.tv_message:
			// Without a stored login token the login screen opens instead of the message screen.
			String token = SPreference.getInstance().getValue("token", "");
			if (TextUtils.isEmpty(token)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, MessageActivity.class);
				startActivity(intent);
			}
            break;

		// 扫描二维码
		case R.id.image_zxing:
			Intent intent = new Intent(this, Mine_CaptureActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mapView.onCreate has to run before getMap and initMap, and initHandler before message
		// 102 is sent; bindListeners uses the views that initViews looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treasure_map);
		mapView = (MapView) findViewById(R.id.treasure_mapview);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		initMap();
		initViews();
		initHandler();
		bindListeners();
		// Queued instead of run directly, so the GPS dialog is built on a later pass of the main
		// looper, after onCreate returns.
		messageHandler.sendEmptyMessage(102);
	}

	@Override
	protected void onDestroy() {
		// Cancels the report timer and frees the location client, so neither keeps running after
		// the activity is gone.
		super.onDestroy();
		mapView.onDestroy();
		if (reportTimer != null) {
			reportTimer.cancel();
		}
		if (locationClient != null) {
			locationClient.onDestroy();
		}

	}

	/**
	 * Looks up the item by the marker's index in markerItems, which addMarkers fills in the same
	 * order as markers, leaving out items whose center cannot be parsed.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		int size = markers.size();
		for (int i = 0; i < size; i++) {
			Marker marker_i = markers.get(i);
			// A marker not found in the stored list opens nothing.
			if (marker.equals(marker_i)) {
				MapItem item = markerItems.get(i);
				Intent intent = new Intent(this, MapActiveListActivity.class);
				intent.putExtra("name", item.name);
				intent.putExtra("map_id", item.mapId);
				startActivity(intent);
				break;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The size check ignores a click on a position past the end of the current list.
		if (mapItems != null && position < mapItems.size()) {
			MapItem item = mapItems.get(position);
			Intent intent = new Intent(this, MapActiveListActivity.class);
			intent.putExtra("name", item.name);
			intent.putExtra("map_id", item.mapId);
			startActivity(intent);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes are ignored once deactivate has nulled the listener.
		if (locationListener != null && location != null) {
			if (location.getErrorCode() == 0) {

				longitude = location.getLongitude();
				latitude = location.getLatitude();
				// Called on every successful fix, but only the first fix that finds a login token
				// starts the timer.
				startLocationReport();
				String loc = location.getLongitude() + ","
						+ location.getLatitude();
				SPreference.getInstance().setValue("location", loc);

				// Each successful fix retries the token-and-list chain, which does nothing once
				// mapListRequested is set.
				requestAppToken();

				currentCity = location.getCity();

				// The city is written only while the text is empty, so a city picked in the search
				// screen is not overwritten by a later fix.
				if (TextUtils.isEmpty(cityText.getText())
						&& !TextUtils.isEmpty(currentCity)) {
					cityText.setText(currentCity);
				}

				cityCode = location.getCityCode();
				SPreference.getInstance().setValue("city_code", cityCode);
				areaCode = location.getAdCode();
				SPreference.getInstance().setValue("area_code", areaCode);

				errInfoText.setVisibility(View.GONE);

				// Forwarding the fix to the map's listener is what moves the my-location marker;
				// failed fixes are never forwarded.
				locationListener.onLocationChanged(location);

				// A successful fix closes an error dialog left open by an earlier failure.
				if (locationErrorDialog != null && locationErrorDialog.isShowing()) {
					locationErrorDialog.dismiss();
					locationErrorDialog = null;
				}
			} else {
				String errText = "定位失败," + location.getErrorCode() + ": "
						+ location.getErrorInfo();
				Log.e("AmapErr", errText);
				errInfoText.setVisibility(View.VISIBLE);
				errInfoText.setText(errText);

				// No error dialog is shown while the GPS dialog is showing, and errorDialogShown
				// keeps it to one showing per activity.
				if (!errorDialogShown && (gpsDialog == null || !gpsDialog.isShowing())) {
					errorDialogShown = true;
					locationErrorDialog = new AlertDialog.Builder(
							TreasureMapActivity.this)
							.setTitle(R.string.prompt)
							.setMessage(R.string.enable_gps_right)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											openLocationSettings();
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.cancel, null).create();
					locationErrorDialog.show();
				}
			}
		}
	}

	@Override
	public void onLogin() {
		super.onLogin();
		// The token request is posted with runOnUiThread, so it runs on the UI thread after login.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestAppToken();
			}
		});
	}

	@Override
	public void onLogout() {
		super.onLogout();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default handling of a marker click, such as showing the
		// title's info window, whose click then opens the map's activity list.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView needs each activity lifecycle call passed on to it, here and in onResume,
		// onSaveInstanceState and onDestroy.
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
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Sets a custom icon, a black stroke 0.1 wide and a translucent blue fill (alpha 100 of 255)
	 * for the accuracy circle.
	 */
	public void setLocationStyle(AMap aMap) {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_locate));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(0.1f);
		aMap.setMyLocationStyle(myLocationStyle);
	}
}
