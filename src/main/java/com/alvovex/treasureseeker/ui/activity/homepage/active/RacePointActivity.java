/*
 * Runs a point-race treasure hunt on an AMap map, in which each location fix picks a target point,
 * shows or hides that point's photo by distance, and keeps the point reporter aimed at the target.
 * Holding the bottom layout fills a round progress bar, and a full bar calls
 * pointReporter.execute(). The reporter's reportPointSuccess removes the reached point's marker,
 * records its id in mReachedHash, adds its credit and posts handler messages. mMarkerHash (markers
 * for unreached points on the map) and mReachedHash (ids of reached points) are the shared state
 * that picks the next point and decides when the race ends. startTreasure must set isStarted
 * before location fixes update photos.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.model.item.Point;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.Create_ChooseJoinSeekerActivity;
import com.alvovex.treasureseeker.ui.widget.RoundProgressBar;
import com.alvovex.treasureseeker.util.CommonUtil;
import com.alvovex.treasureseeker.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class RacePointActivity extends BaseActiveActivity implements View.OnClickListener, AMapLocationListener,
		AMap.OnMapScreenShotListener, LocationSource {

    /**
     * Maps pointId to the marker shown for it. Its size tells reportPointSuccess whether other
     * points remain, and when it is empty the race is treated as complete.
     */
    protected HashMap<Integer, Marker> mMarkerHash = new HashMap<>();
    /**
     * Kept so that showFinishPointDialog does not stack a second confirmation while one is still
     * showing.
     */
    private AlertDialog finishDialog = null;

    /**
     * Holds the target point and the reached count that onLocationChanged hands over through
     * update(). Both must be set before a report succeeds, because reportPointSuccess reads point
     * without a null check.
     */
    private class PointReporter extends AbsPointReporter {

		private Point point = null;
		private int reachedPointCount;

		private PointReporter() {
			super();
		}

		private void setPoint(Point point) {
			this.point = point;
		}

		private void setReachedPointCount(int reachedPointCount) {
			this.reachedPointCount = reachedPointCount;
		}

		@Override
		protected void reportPointSuccess() {
			// The count is the snapshot from the last location fix, taken before this point is
			// added, so 0 means the first point was just reached; only then do the trace timer and
			// the progress runnable start.
			if (reachedPointCount == 0) {
				startTraceTimer();
				showCompleteDialog();
				mHandler.sendEmptyMessage(108);
			}
			// The end point needs a confirmation while other markers are still on the map
			if (TextUtils.equals(point.pointType, "1") && mMarkerHash.size() > 1) {
				showFinishPointDialog(point);
			} else {

				// The id is added to mReachedHash before getNearestPoint runs below, so the point
				// just reached cannot be chosen again as the next target.
				removePointMarker(point);
				mReachedHash.put(point.pointId, "");

				// Type "0" is the point drawn with the start icon. Until it is reached, only its
				// marker is on the map, so reaching it loads markers for every unreached point;
				// the start itself is skipped because it is already in mReachedHash.
				if (TextUtils.equals(point.pointType, "0")) {
					hidePhoto();
					loadActiveMap();
				}

				Point pt = getNearestPoint();
				if (pt != null) {
					float _distance = distanceToPoint(pt);
					updatePhotoForDistance(_distance, pt, mReachedHash.size());
				}

				mScore += point.credit;
				mCredit.setText(mScore + getString(R.string.score));

				// Example: right after the start is reached, mReachedHash holds 1 id and the other
				// markers remain, so no message is sent. After the second point, 109 is sent. Once
				// no markers remain, 110 is sent.
				if (mMarkerHash.size() > 0) {
					if (mReachedHash.size() > 1) {
						mHandler.sendEmptyMessage(109);
					}
				} else {
					mHandler.sendEmptyMessage(110);
					}

				saveReachedPoint(point);

				reportReachPoint();

			}

		}

		public void update(Point point, int reachedCount) {
			setPoint(point);
			setReachedPointCount(reachedCount);
		}

	}

	private void initSignInViews() {
		findViewById(R.id.active_close).setOnClickListener(this);
		findViewById(R.id.attend).setOnClickListener(this);
		findViewById(R.id.active_info_up_down).setOnClickListener(this);

		mDetailShare.setOnClickListener(this);
		mDetailTreasure.setOnClickListener(this);
		mDetailComment.setOnClickListener(this);

		// Holding the bottom layout fills the progress bar; a full bar reports the point
		mBottombkgLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch down shows the bar and starts filling it. Releasing before the bar is full
				// hides it again, so no report is made.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mBottomRoundPgBar.setVisibility(View.VISIBLE);
					mBottomRoundPgBar.setProgress(100, 3000);
					mBottombkgLayout.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mBottomRoundPgBar.setVisibility(View.GONE);
					mBottombkgLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});

		mBottomRoundPgBar.setProgressUpdateListener(new RoundProgressBar.ProgressBarUpdateListener() {

			@Override
			public void onUpdate(int currentVal, int tolalTime) {
				// Reporting waits until the bar's progress reaches its maximum, which ties a
				// report to a completed hold.
				if (tolalTime >= mBottomRoundPgBar.getMax()) {
					pointReporter.execute();
				}
			}
		});

	}

	/**
	 * A reached point's photo is always hidden. Before any point is reached, the photo shows
	 * anywhere within 1000 m; after that, only within 50 m. Example: 300 m away with count 0 shows
	 * the photo, but 300 m with count 2 hides it. A negative or over-1000 m distance hides it.
	 */
	private void updatePhotoForDistance(float _distance, Point _pt, int pointCount) {
		if (mReachedHash.containsKey(_pt.pointId)) {
			hidePhoto();
		} else if (_distance >= 0 && _distance <= 1000.0f) {
			if (pointCount == 0) {
				if (_distance <= 1000.0f) {
					showPhoto(_pt);
				} else {
					hidePhoto();
				}
			} else {
				if (_distance <= 50.0f) {
					showPhoto(_pt);
				} else {
					hidePhoto();
				}
			}

			// The hasMessages check keeps message 111 from being queued twice while the user stays
			// within 50 m.
			if (_distance > 0 && _distance < 50.0f && !mHandler.hasMessages(111)) {
				mHandler.sendEmptyMessage(111);
			}
		} else {
			hidePhoto();
		}
	}

	private void loadInsidePhoto(Point point) {
		// dxLocation is "longitude,latitude", so index 1 is parsed as latitude and index 0 as
		// longitude.
		String insideStr[] = point.dxLocation.split(",");
		double pointInsideLatitude = Double.parseDouble(insideStr[1]);
		double pointInsideLongitude = Double.parseDouble(insideStr[0]);
		LatLng pointInside = new LatLng(pointInsideLatitude, pointInsideLongitude);
		MarkerOptions insideOptions;
		// The icon depends on the point type: "0" gets the start icon, "1" the end icon, and any
		// other type the target icon.
		if (TextUtils.equals(point.pointType, "0")) {
			insideOptions = new MarkerOptions().anchor(0.5f, 0.5f).position(pointInside)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.line_start)))
					.draggable(true);
		} else if (TextUtils.equals(point.pointType, "1")) {
			insideOptions = new MarkerOptions().anchor(0.5f, 0.5f).position(pointInside)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.line_end)))
					.draggable(true);
		} else {
			insideOptions = new MarkerOptions().anchor(0.5f, 0.5f).position(pointInside)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.line_target)))
					.draggable(true);
		}
		Marker pothInsideMarker = aMap.addMarker(insideOptions);
		// Markers are keyed by pointId, so removePointMarker can later find and remove the marker
		// for a reached point.
		mMarkerHash.put(point.pointId, pothInsideMarker);
	}

	/**
	 * Adds a marker for the first point only, so a fresh race shows just that point.
	 */
	private void initHandler() {
		Point point = getFirstPoint();
		loadInsidePhoto(point);
	}

	/**
	 * Removes the marker from both the map and mMarkerHash. Nothing happens if no marker is stored
	 * for this id.
	 */
	private void removePointMarker(Point point) {
		Marker marker = mMarkerHash.get(point.pointId);
		if (marker != null) {
			marker.remove();
			mMarkerHash.remove(point.pointId);
		}
	}

	/**
	 * Adds markers for every unreached point, in line order. This is used when the start is
	 * reached or when a race resumes with points already reached.
	 */
	private void loadActiveMap() {
		int size = mResultGetActiveInfoParams.line.size();
		for (int i = 0; i < size; i++) {
			Point point = mResultGetActiveInfoParams.line.get(i);
			if (!mReachedHash.containsKey(point.pointId)) {
				loadInsidePhoto(point);
			}
		}
	}

	/**
	 * Confirming saves the end point, adds its credit and posts 110. Cancel only closes the
	 * dialog, so the user can reach the remaining markers first.
	 */
	private void showFinishPointDialog(final Point _point) {
        if (finishDialog == null || !finishDialog.isShowing()) {
            finishDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.prompt)
                    .setMessage(R.string.prompt_to_finish_seeking)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveReachedPoint(_point);
                            mScore += _point.credit;
                            mCredit.setText(mScore + getString(R.string.score));
                            mHandler.sendEmptyMessage(110);
                        }

                    }).setNegativeButton(R.string.cancel, null).create();
            finishDialog.show();
        }
	}

	private float distanceToPoint(Point point) {
		// location uses the same "longitude,latitude" order as dxLocation. The result is the
		// straight-line distance in metres from the last stored fix (latCurrent, lngCurrent).
		String pointString[] = point.location.split(",");
		double pointLatitude = Double.parseDouble(pointString[1]);
		double pointLongitude = Double.parseDouble(pointString[0]);
		LatLng pointFinal = new LatLng(pointLatitude, pointLongitude);
		float distance = AMapUtils.calculateLineDistance(pointFinal, new LatLng(latCurrent, lngCurrent));
		return distance;
	}

	private void showCompleteDialog() {
		long startTimeSpan = mResultGetActiveInfoParams.startTime;
		// The start time is set to now only when it is still unset (zero or below), so a resumed
		// race keeps its original start.
		if (startTimeSpan <= 0) {
			mResultGetActiveInfoParams.startTime = timeStamp.getTimeStamp();
		}
		mHandler.post(mProcessRunnable);
	}

	/**
	 * Map callback that starts location. The client is built only when none exists, so repeated
	 * activation reuses it, and the camera moves to the race's map.center at zoom 16 only on that
	 * first build.
	 */
	@Override
	public void activate(OnLocationChangedListener mListener) {
		this.mListener = mListener;

		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mLocationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationClient.setLocationOption(mLocationOption);
			if (aMap != null) {
				aMap.getUiSettings().setMyLocationButtonEnabled(true);
				aMap.getUiSettings().setCompassEnabled(true);
				aMap.setMyLocationStyle(new MyLocationStyle().myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE));
			}

			mLocationClient.startAssistantLocation();
			mLocationClient.startLocation();
			String mapCenterStr[] = mResultGetActiveInfoParams.map.center.split(",");
			double latitudeCenter = Double.parseDouble(mapCenterStr[1]);
			double longitudeCenter = Double.parseDouble(mapCenterStr[0]);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeCenter, longitudeCenter), 16.0f));
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		// Clearing the client lets the next activate() build a fresh one.
		mLocationClient = null;
	}

	// Back key asks for confirmation while seeking is in progress
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Status 1 marks a race in progress, which is the state startTreasure sets.
			if (mResultGetActiveInfoParams.status == 1) {
				showExitDialog();
			} else {
				return super.dispatchKeyEvent(event);
			}
			return true;

		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Scans unreached points and keeps the closest one, using distancemin 0 to mean none found
	 * yet. Example: distances 120, 40 and 300 m return the 40 m point. Returns null when every
	 * point is reached.
	 */
	protected Point getNearestPoint() {
		int size = mResultGetActiveInfoParams.line.size();
		Point pointnext = null;
		float distancemin = 0;
		for (int i = 0; i < size; i++) {
			Point point = mResultGetActiveInfoParams.line.get(i);
			if (!mReachedHash.containsKey(point.pointId)) {
				float _distance = distanceToPoint(point);
				if (distancemin <= 0 || distancemin > _distance) {
					pointnext = point;
					distancemin = _distance;
				}

			}
		}
		return pointnext;
	}

	@Override
	protected Point getPoint(int pointId) {
		int size = mResultGetActiveInfoParams.line.size();
		for (int i = 0; i < size; i++) {
			Point point = mResultGetActiveInfoParams.line.get(i);
			if (point != null && point.pointId == pointId) {
				return point;
			}
		}
		return null;
	}

	@Override
	protected int getReachPointCount() {
		return mReachedHash.size();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.treasurer:
			Intent treasure_intent = new Intent(RacePointActivity.this, Create_ChooseJoinSeekerActivity.class);
			treasure_intent.putExtra("activityId", mActivityId);
			startActivity(treasure_intent);
			break;
		case R.id.comment:
			Intent comment_intent = new Intent(RacePointActivity.this, CommentActivity.class);
			comment_intent.putExtra("activityId", mActivityId);
			startActivity(comment_intent);

			break;
		// The screenshot is delivered later to onMapScreenShot, which saves and shares it.
		case R.id.share:
			showProgress(R.string.capturing);
			aMap.getMapScreenShot(RacePointActivity.this);
			break;

		case R.id.active_close:
			if (mResultGetActiveInfoParams.status == 1) {
				showExitDialog();
			} else {
				finish();
			}
			break;
		case R.id.active_info_up_down:
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels;
			// The info panel animates to 75% of the screen height; for example, a height of 1920
			// gives 1440.
			animationDialog((int) (height * 75 / 100), isShow);
			break;

		case R.id.attend:
			// end and start are multiplied by 1000 to match the scale of timeStamp.getTimeStamp().
			// Status 2 is exempt from the finished toast so that the score can still be shown
			// after the end time.
			long endTime = mResultGetActiveInfoParams.end;
			endTime = endTime * 1000;
			long timestamp = timeStamp.getTimeStamp();
			if (timestamp >= endTime && mResultGetActiveInfoParams.status != 2) {
				showToast(R.string.active_finished);
			} else {
				if (mResultGetActiveInfoParams.attend != 1) {
					attendActive();
				} else {
					switch (mResultGetActiveInfoParams.status) {
					// Status 0 starts only once the start time has passed, while status 1 resumes
					// a race already running.
					case 0:
						long startTimeSpan = mResultGetActiveInfoParams.start;
						startTimeSpan = startTimeSpan * 1000;
						if (startTimeSpan > timestamp) {
							showToast(R.string.active_not_start);
						} else {
							startTreasure();
						}
						break;
					case 1:
						startTreasure();
						break;
					case 2:
						showScore();
						break;
					case 3:
						showToast(R.string.active_finished);
						break;
					default:
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that the flag is already true while the base onCreate runs.
		isPointRace = true;
		super.onCreate(savedInstanceState);
		// The reporter is created before the views, so the progress listener always has a reporter
		// to execute.
		pointReporter = new PointReporter();
		initViews(savedInstanceState, this, true, true);
		initSignInViews();
		getActiveInfo(mHandler);
		initSoundPool();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				// Fixes are ignored until the race info has loaded, because the points come from
				// it.
				if (null == mResultGetActiveInfoParams) {
					return;
				}
				latCurrent = amapLocation.getLatitude();
				lngCurrent = amapLocation.getLongitude();
				Point point;
				int reachedPointCount = mReachedHash.size();
				// Until a point is reached, the target is always the first point, whatever its
				// distance. After that, the target is the nearest unreached point.
				if (reachedPointCount == 0) {
					point = getFirstPoint();
					mDistance = distanceToPoint(point);
				} else {
					point = getNearestPoint();
					// With every point reached there is no target, so the fix is only passed on to
					// the map.
					if (point == null) {
						mListener.onLocationChanged(amapLocation);
						return;
					}
					mDistance = distanceToPoint(point);
				}
				((PointReporter) pointReporter).update(point, reachedPointCount);
				LogUtil.i(TAG, "distance: " + mDistance + " reachedPointCount: " + reachedPointCount + "  pointtype: " + point.pointType
						+ "  markersize: " + mMarkerHash.size());
				// Before the race starts, fixes only move the map's location dot. After it starts,
				// they also update the photo and call the inherited overload, which takes
				// longitude first.
				if (!isStarted) {
					mListener.onLocationChanged(amapLocation);
				} else {
					updatePhotoForDistance(mDistance, point, reachedPointCount);
					onLocationChanged(lngCurrent, latCurrent);
					mListener.onLocationChanged(amapLocation);
				}
			} else {
				// Failed fixes are logged and shown as a toast with AMap's error code and message.
				String errText = getString(R.string.failed_to_location) + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				LogUtil.e(TAG, errText);
				showToast(errText);
			}
		}
	}

	@Override
	public void onMapScreenShot(Bitmap arg0) {
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap, int index) {
		// Saves the map image as a timestamp-named PNG in the capture folder. A successful write
		// posts 106 and opens sharing; a failed compress or a file that cannot be opened posts
		// 107.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

		if (bitmap != null) {
			String fileName = CommonUtil.getCaptureDir() + File.separator + "capture_" + format.format(new Date()) + ".png";
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(fileName);
				boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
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
				if (b) {
					mHandler.sendEmptyMessage(106);
					CommonUtil.shareMsg(RacePointActivity.this, getResources().getString(R.string.share_to), fileName);
				} else {
					mHandler.sendEmptyMessage(107);
				}
			} catch (FileNotFoundException e) {
				mHandler.sendEmptyMessage(107);
			}
		}
	}

	@Override
	protected void startTreasure() {
		// More than 1000 m from the first point starts navigation instead of the race. At or
		// within 1000 m, the race starts here.
		float distance = distanceToPoint(getFirstPoint());
		if (distance > 1000) {
			startNavi();
		} else {
			mPrompt.setText(getString(R.string.treasure_seeking));
			// Rotating-map mode at zoom 23 follows the user closely during the search.
			aMap.setMyLocationStyle(new MyLocationStyle().myLocationType(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE));
			mDetailLayout.setVisibility(View.GONE);
			mStartCount = 0;
			LatLng latLng = new LatLng(latCurrent, lngCurrent);
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 23));
			isStarted = true;
			int reachedPointCount = mReachedHash.size();
			// A resumed race with points already reached reloads every unreached marker and
			// restarts the timer and progress runnable.
			if (reachedPointCount > 0) {
				loadActiveMap();
				startTraceTimer();
				showCompleteDialog();
			} else {
				// Only the start point is shown until it is reached
				initHandler();
			}

			// Setting status 1 makes the back key and the close button ask for confirmation before
			// leaving.
			mResultGetActiveInfoParams.status = 1;
		}
	}

	/**
	 * Left empty, because the markers in this race are added by loadInsidePhoto.
	 */
	@Override
	protected void addMaker() {

	}
}
