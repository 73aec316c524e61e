/*
 * Builds a form for creating an activity from a name, start and end times, a map route, a gift,
 * selected users, a type and an optional cover picture, then submits it all as one
 * CreateActiveParams request. onClick opens the pickers and sub-screens, and onActivityResult
 * sorts each returned result by request code into the form's fields. The cover picture goes from
 * camera or gallery to the clip screen, then to an upload-token request and an upload, whose
 * outcome reaches uiHandler as message 10004 or 10005. The create button checks the collected
 * state in a fixed order; on result code 0 it finishes and sends a local "create_active"
 * broadcast.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.c;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltGetAvatarUploadInfoParams;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.CreateActiveParams;
import com.alvovex.treasureseeker.model.http.active.GetPicUploadInfoParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.account.ClipPictureActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.Create_ChooseGiftActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.SelectMapActivity;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.c.a_2;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as the click listener for every bound view and as the time picker's callback target; the
 * refresh listener method has an empty body.
 */
public class CreateActiveActivity extends BaseActivity implements View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener, a_2{
    private static final String LOG_TAG = CreateActiveActivity.class.getSimpleName();
    private static final String CAMERA_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/DCIM/Camera";
	private TextView pickedTimeText;
	private ImageView coverImage;
	private EditText activeNameInput;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView mapNameText;
	private TextView giftNameText;
	private ImageView personTypeIcon;
	private ImageView scoreTypeIcon;
	/**
	 * Starts at 1 until the map screen returns a result; a result that lacks the extra sets it to
	 * 0.
	 */
	private int mapId = 1;
	/**
	 * An empty string means no gift has been chosen, and then onClick passes no preselection to
	 * the gift screen.
	 */
	private String giftId = "";
	/**
	 * Sent as the request type: "1" for the person option and "2" for the score option; "2" also
	 * makes the request carry a duration.
	 */
	private String activeType = "1";
	private String selectedUserId;
	/**
	 * Set only by a successful upload; submission does not check it, so it stays null if no upload
	 * has finished.
	 */
	private String uploadedPicKey;
	private String routeLine;
	private int totalDistance;

	/**
	 * Formats the picked times for display, and it uses the same pattern as
	 * parseDateTimeToSeconds, so a displayed time can be parsed back.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private TimePickerDialog timePicker;
	/**
	 * Created once in onCreate, so every camera capture in one screen session targets the same
	 * file.
	 */
	private Uri cameraImageUri;

	public static final String MAP_ID = "map_id";
	public static final String LINE = "line";
	public static final String TOTAL_DISTANCE = "total_distance";
	public static final String MAP_NAME = "map_name";
	public static final String GIFT_ID = "gift_id";
	public static final String GIFT_NAME = "gift_name";
	public static final String MAP_PIC = "map_pic";

	/**
	 * Converts the displayed "yyyy-MM-dd HH:mm" text into epoch seconds in the default time zone;
	 * empty, null or unparseable text yields 0. For example, picking a time one minute later gives
	 * a result 60 higher.
	 */
	private int parseDateTimeToSeconds(String dateTime) {
		if(!TextUtils.isEmpty(dateTime)){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			try {
				Date date = formatter.parse(dateTime);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				return (int)(calendar.getTimeInMillis()/1000);
			} catch (ParseException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Stores the target label so onDateSet knows which text to fill. The picker opens at the
	 * current time and scrolls within five times 315360000000 ms (3650 days each way) of now.
	 */
	private void showTimePicker(String title, TextView textView) {
		pickedTimeText = textView;
		timePicker = new TimePickerDialog.Builder()
				.setCallBack(this)
					.setCancelStringId("取消")
					.setSureStringId("确定")
					.setTitleStringId(title)
					.setYearText("年")
					.setMonthText("月")
					.setDayText("日")
					.setHourText("时")
					.setMinuteText("分")
					.setCyclic(true)
					.setMinMillseconds(System.currentTimeMillis() - 5L * 315360000000L)
					.setMaxMillseconds(315360000000L * 5L + System.currentTimeMillis())
					.setCurrentMillseconds(System.currentTimeMillis())
					.setThemeColor(getResources().getColor(R.color.bg_common_orange))
				.setType(Type.ALL)
				.setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
				.setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
				.setWheelItemTextSize(c.b(this, 4))
				.build();
		timePicker.show(getSupportFragmentManager(), "all");
	}

	/**
	 * Uploads the clipped file under the server-supplied key and token, and reports the outcome
	 * through uiHandler instead of touching views here.
	 */
	private void uploadPicture(String filePath, String token, String key){
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(filePath, key, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key,
							ResponseInfo respInfo,
							JSONObject jsonData) {
						// Only a successful upload records the returned key, so a failed upload
						// leaves any earlier cover key in place.
						if(respInfo.isOK()){
							uploadedPicKey = key;
							LogUtil.i(LOG_TAG, "pic: "+uploadedPicKey);
							uiHandler.sendEmptyMessage(10004);
						}else{
							uiHandler.sendEmptyMessage(10005);
						}
					}
				}, null);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler uiHandler;
	/**
	 * Must run before any upload starts, because the upload callbacks post to this handler and
	 * only this handler dismisses the progress dialog.
	 */
	private void initHandler(){
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// picture uploaded
				case 10004:
					cancelProgress();
					// The cover is loaded back from the fixed base URL plus the stored key, so the
					// preview shows the uploaded copy, not the local file.
					ImageCache.getInstance(CreateActiveActivity.this).displayImage(coverImage, "http://activitypic.example/"+uploadedPicKey);
					break;
				// upload failed
				case 10005:
					cancelProgress();
					break;
				}
			}
		};
	}
	
	/**
	 * Shows progress first; every outcome path then has to post 10004 or 10005, because the
	 * handler is the only place that dismisses the progress dialog.
	 */
	private void requestUploadToken(final String filePath){
		showProgress(R.string.loading);
		GetPicUploadInfoParams params = new GetPicUploadInfoParams();
		params.token = SPreference.getInstance().getValue("token", "");
		AccountBizManager homePageManager = AccountBizManager.getInstance();
		homePageManager.getCommon(params, new IResultCallBack() {
			@Override
			public void onResultBack(BaseResultParams result) {
				if(result != null){
					if(result.code == 0){
						// The cast holds because RsltGetAvatarUploadInfoParams.class is passed as
						// the result type in the last argument below.
						RsltGetAvatarUploadInfoParams rslt = (RsltGetAvatarUploadInfoParams) result;
						uploadPicture(filePath, rslt.uptoken, rslt.key);
					}else{
						uiHandler.sendEmptyMessage(10005);
					}
				}else{
					uiHandler.sendEmptyMessage(10005);
				}
			}
		}, RsltGetAvatarUploadInfoParams.class);
	}


	private void initViews(){
		((TextView)findViewById(R.id.title)).setText(R.string.create_active);	
        coverImage = (ImageView)findViewById(R.id.create_img);
		activeNameInput = (EditText)findViewById(R.id.activename);
		startTimeText = (TextView)findViewById(R.id.start_time);
		endTimeText = (TextView)findViewById(R.id.end_time);
		mapNameText = (TextView)findViewById(R.id.map_name);
		giftNameText = (TextView)findViewById(R.id.gift_name);
		personTypeIcon = (ImageView)findViewById(R.id.active_create_person);
		scoreTypeIcon = (ImageView)findViewById(R.id.active_create_accumulate_score);
	}

	/**
	 * Each type option registers both its row and its icon, and onClick handles the two ids of
	 * each pair the same way.
	 */
	private void bindClickListeners() {
        findViewById(R.id.create_active_person).setOnClickListener(this);
        findViewById(R.id.create_active_score).setOnClickListener(this);
		findViewById(R.id.tittle_back).setOnClickListener(this);
		findViewById(R.id.create_img).setOnClickListener(this);
		findViewById(R.id.start_time_layout).setOnClickListener(this);
		findViewById(R.id.end_time_layout).setOnClickListener(this);
		findViewById(R.id.select_map_layout).setOnClickListener(this);
		findViewById(R.id.select_gift_layout).setOnClickListener(this);
		findViewById(R.id.select_treasurers_layout).setOnClickListener(this);
		findViewById(R.id.create_button).setOnClickListener(this);

        findViewById(R.id.active_create_person).setOnClickListener(this);
        findViewById(R.id.active_create_accumulate_score).setOnClickListener(this);
	}
	private void showPicSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item 0 starts the camera with request code 23, and item 1 starts the gallery with
        // request code 17; both results end at the clip screen.
        final String[] stringItems = { getString(R.string.avatar_take_photo),
                getString(R.string.avatar_choose_photo) };
        builder.setTitle(R.string.edit_pic);
        builder.setItems(stringItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera writes to cameraImageUri, which is why case 23 reads the path
                    // from that field and not from the returned intent.
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(getImageByCamera, 23);
                    break;
                case 1:
                    Intent getImage = new Intent();
                    getImage.setAction(Intent.ACTION_PICK);
                    getImage.setType("image/*");
                    startActivityForResult(getImage, 17);
                    break;
                default:
                    break;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Names the file from the current time to the second, for example osc_ followed by 14 digits
     * and .jpg, inside the DCIM/Camera folder.
     */
    private void prepareCameraUri(){
        String fileName = "osc_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date())
                + ".jpg";
        cameraImageUri = Uri
                .fromFile(new File(CAMERA_DIR, fileName));
    }

	public String getDateToString(long milSecond) {
		Date date = new Date(milSecond);
		return dateFormat .format(date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip every case, but they still reach the super call at the
		// end.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 10001:
				if(data != null){
					// The map screen returns the map id, the route line and the distance together;
					// the route text is what the create check requires later.
					mapId = data.getIntExtra(MAP_ID, 0);
					routeLine = data.getStringExtra(LINE);
					totalDistance = data.getIntExtra(TOTAL_DISTANCE, 0);
					String mapName = data.getStringExtra(MAP_NAME);
					if(!TextUtils.isEmpty(mapName)){
						mapNameText.setText(mapName);
					}
				}
				break;
			case 10002:
				if(data != null){
					giftId = data.getStringExtra(GIFT_ID);
					String giftName = data.getStringExtra(GIFT_NAME);
					giftNameText.setText(giftName);
				}
				break;
			case 10003:
				if(data != null){
					// The selection string is stored as returned and passed back to the friends
					// screen on the next visit; the treasurers view is shown only when the string
					// is non-empty.
					selectedUserId = data.getStringExtra("selected");
					if(TextUtils.isEmpty(selectedUserId)){
						findViewById(R.id.treasurers).setVisibility(View.GONE);
					}else{
						findViewById(R.id.treasurers).setVisibility(View.VISIBLE);
					}
				}
				break;
			// picked from gallery
			case 17:
				if(data != null){
					Uri originalUri = data.getData();
				    // A URI with an authority is resolved through the content resolver to a file
				    // path; a URI without one is taken as a plain file path.
				    if(!TextUtils.isEmpty(originalUri.getAuthority())){
				    	ContentResolver resolver = this.getContentResolver();
					    Cursor cursor = resolver.query(originalUri, new String[] { Images.Media.DATA }, null, null, null);
					    if (cursor == null) {
					        Toast.makeText(this.getApplicationContext(), "图片没找到",
					                Toast.LENGTH_SHORT).show();
					        return;
					    } else {
					        // An empty cursor or a missing DATA column ends this case with a toast
					        // and opens no clip screen.
					        if (!cursor.moveToFirst() || cursor.getColumnIndex(Images.Media.DATA) < 0) {
					            cursor.close();
					            Toast.makeText(this.getApplicationContext(), "图片没找到",
					                    Toast.LENGTH_SHORT).show();
					            break;
					        }
					        String path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
					        cursor.close();
					        Intent clipPicAction = new Intent(this, ClipPictureActivity.class);
					        clipPicAction.putExtra("path", path);
					        startActivityForResult(clipPicAction, 7);
					    }
				    }else{
				    	Intent clipPicAction = new Intent(this, ClipPictureActivity.class);
				        clipPicAction.putExtra("path", originalUri.getPath());
				        startActivityForResult(clipPicAction, 7);
				    }
				}
				break;
			// taken with the camera
			case 23:
		        // Request code 7 brings the clipped image back, whichever source it came from.
		        Intent clipPicAction = new Intent(this, ClipPictureActivity.class);
		        clipPicAction.putExtra("path", cameraImageUri.getPath());
		        startActivityForResult(clipPicAction, 7);
		        break;
		    // clipped picture ready for upload
		    case 7:
		        if(data != null){
		        	// The clip screen returns the cropped file path, and the token request and
		        	// upload chain then starts from it.
		        	String filePath = data.getStringExtra("path");
		        	requestUploadToken(filePath);
		        }
		        break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.create_img:
	        showPicSourceDialog();
			break;
		case R.id.start_time_layout:
			showTimePicker(getResources().getString(R.string.start_time_title), startTimeText);
			break;
		case R.id.end_time_layout:
			showTimePicker(getResources().getString(R.string.end_time_title), endTimeText);
			break;
		case R.id.select_map_layout:
			startActivityForResult(new Intent(CreateActiveActivity.this, SelectMapActivity.class), 10001);
			break;
		case R.id.select_gift_layout:
			Intent intent = new Intent(this, Create_ChooseGiftActivity.class);
			intent.putExtra("is_select", true);
			// Passes the current gift as an int so the gift screen can mark it; a non-numeric id
			// is only logged, and the screen opens with no preselection.
			if(!TextUtils.isEmpty(giftId)){
				try{
					intent.putExtra("gift_id_selected", Integer.parseInt(giftId));
				}catch(NumberFormatException e){
					LogUtil.e(LOG_TAG, "NumberFormatException, mGift: "+giftId);
				}
			}
			startActivityForResult(intent, 10002);
			break;
		case R.id.select_treasurers_layout:
			Intent intent2 = new Intent(CreateActiveActivity.this, SelectFriendsActivity.class);
			intent2.putExtra("selected", selectedUserId);
			startActivityForResult(intent2, 10003);
			break;
		case R.id.create_active_person:
        case R.id.active_create_person:
            // Switches both icons so exactly one of the two type options shows as open.
            personTypeIcon.setImageResource(R.drawable.create_type_open);
            scoreTypeIcon.setImageResource(R.drawable.create_type_unopen);
            activeType = "1";
            break;
		case R.id.active_create_accumulate_score:
        case R.id.create_active_score:
            personTypeIcon.setImageResource(R.drawable.create_type_unopen);
            scoreTypeIcon.setImageResource(R.drawable.create_type_open);
            activeType = "2";
            break;
		case R.id.create_button:
			// The checks run in on-screen order and stop at the first empty field with a toast, so
			// only one message shows per tap.
			String name = activeNameInput.getText().toString();
			if(TextUtils.isEmpty(name)){
				showToast("名称不能为空");
				return;
			}
			String startTime = startTimeText.getText().toString();
			if(TextUtils.isEmpty(startTime)){
				showToast("开始时间不能为空");
				return;
			}
			String endTime = endTimeText.getText().toString();
			if(TextUtils.isEmpty(endTime)){
				showToast("结束时间不能为空");
				return;
			}
            String mapName = mapNameText.getText().toString();
			// A map name with no route, or a route with no name, both fail, because both come from
			// the same map result.
			if(TextUtils.isEmpty(mapName) || TextUtils.isEmpty(routeLine)){
				showToast("请选择地图和寻宝线路");
				return;
			}
			String gift = giftNameText.getText().toString();
			if(TextUtils.isEmpty(gift)){
				showToast("请选择宝物");
				return;
			}
			if(TextUtils.isEmpty(selectedUserId)){
				showToast("请选择寻宝人");
				return;
			}
			CreateActiveParams params = new CreateActiveParams();
			params.token = SPreference.getInstance().getValue("token", "");
			params.name = name;
			params.mapId = mapId;
			params.line = routeLine==null?"":routeLine;
			params.start = parseDateTimeToSeconds(startTime);
			params.end = parseDateTimeToSeconds(endTime);
			params.isPublic = 0;
			params.type = activeType;
			params.gift = giftId;
			params.userId = selectedUserId;
			params.pic = uploadedPicKey;
            // A distance of 0 or less, such as when no map result carried one, is sent as 200.
            params.totalDistance = totalDistance>0?totalDistance:200;
            // Score-type requests send "3000" as the duration; person-type requests send an empty
            // string.
            params.duration = activeType.equals("2")?"3000":"";
			ActiveBizManager activeBizManager = ActiveBizManager.getInstance();
			activeBizManager.getCommon(params, new IResultCallBack() {
				@Override
				public void onResultBack(final BaseResultParams params) {
					// Moves the result handling onto the UI thread, because showToast and finish
					// work with the screen.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(params == null){
								showToast("网络异常3");
								return;
							}
							if(params.code == 0){
								// The broadcast lets other screens in the process learn that an
								// activity was created.
								finish();
								Intent intent = new Intent();
								intent.setAction("create_active");
								LocalBroadcastManager.getInstance(MyApplication.getInstance()).
										sendBroadcast(intent);
							}else{
								showToast(params.desc);
							}
						}
					});
				}
			});
			break;
		case R.id.tittle_back:
		    finish();
			break;
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_active);
        initViews();
		initHandler();
		bindClickListeners();
        prepareCameraUri();
	}

	@Override
	public void onDateSet(TimePickerDialog timePickerView,long milliseconds) {
		String text = getDateToString(milliseconds);
		pickedTimeText.setText(text);
	}

}
