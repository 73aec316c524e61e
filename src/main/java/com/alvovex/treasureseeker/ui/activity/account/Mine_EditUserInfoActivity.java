/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, gender, birthday, height,
 * weight, signature and interest. onCreate binds the views and fills them from the cached user,
 * and each row then opens a dialog or a child screen. Edited fields go to a per-field update
 * method that sends the session token and a gender value (the current one, unless gender itself is
 * changing) along with the new value. On success it writes the value into the shared userInfo,
 * stores it through UserInfoManager and posts a code to the handler, which refreshes the label and
 * clears progress. A new avatar goes through the camera or gallery, a clipping screen, an
 * upload-token request and a file upload before the profile update.
 */
package com.alvovex.treasureseeker.ui.activity.account;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltGetAvatarUploadInfoParams;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.GetAvatarUploadInfoParams;
import com.alvovex.treasureseeker.model.http.account.SetUerInfoParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.widget.DatePickerFragment;
import com.alvovex.treasureseeker.util.LogUtil;
import com.jzxiang.pickerview.a.c;
import com.jzxiang.pickerview.wheel.WheelView;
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

@SuppressLint("NewApi")
public class Mine_EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageView avatarView;
	private TextView nickView;
	private TextView genderView;
	private TextView birthdayView;
	private TextView heightView;
	private TextView weightView;
	private TextView interestView;
	private TextView signatureView;
	/**
	 * Set once in onCreate and read twice: as the camera's output target, and as the source path
	 * for clipping when the camera returns.
	 */
	private Uri tempImageUri;
	/**
	 * Shared by every dialog and callback. The success branches of the network callbacks change it
	 * in place, so later labels and comparisons see the new value.
	 */
	private UserInfo userInfo;
	private static final String logTag = Mine_EditUserInfoActivity.class.getSimpleName();
	/**
	 * Resolved when the class loads, from the external storage root; it is used only to build the
	 * camera file URI.
	 */
	private static final String cameraDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/DCIM/Camera";
	/**
	 * Built in onCreate with no explicit Looper, so its messages run on the main thread; network
	 * callbacks post codes here rather than touching views. Codes: 200 generic failure, 201
	 * nickname, 202 gender, 203 signature, 204 birthday, 205 height, 206 weight, 207 avatar saved,
	 * 208 avatar failed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler;

	/**
	 * The caller shows the progress dialog before this runs, and code 202 dismisses it and redraws
	 * the gender label. The local gender changes only after the server replies with code 0, so a
	 * failed or null result leaves the screen as it was.
	 */
	private void updateGender(final int gender) {
		SetUerInfoParams params = new SetUerInfoParams();
		params.token = SPreference.getInstance().getValue("token", "");
		params.gender = gender;
		AccountBizManager.getInstance().setUserInfo(params, new IResultCallBack() {
			@Override
			public void onResultBack(BaseResultParams result) {
				// A null result and any non-zero code are both failures; code 200 shows the
				// modify_fail toast.
				if (result != null && result.code == 0) {
					userInfo.gender = gender;
					UserInfoManager.getInstance().addOrUpdate(userInfo);
					handler.sendEmptyMessage(202);
				} else {
					handler.sendEmptyMessage(200);
				}
			}
		});
	}

	/**
	 * Same pattern as updateGender. The dialog has already rejected empty and unchanged names and
	 * shown progress, and code 201 puts the new name on the label.
	 */
	private void updateNickname(final String newNickname) {
		SetUerInfoParams params = new SetUerInfoParams();
		params.token = SPreference.getInstance().getValue("token", "");
		params.gender = userInfo.gender;
		params.nickname = newNickname;
		AccountBizManager.getInstance().setUserInfo(params, new IResultCallBack() {
			@Override
			public void onResultBack(BaseResultParams result) {
				if (result != null && result.code == 0) {
					userInfo.nickname = newNickname;
					UserInfoManager.getInstance().addOrUpdate(userInfo);
					handler.sendEmptyMessage(201);
				} else {
					handler.sendEmptyMessage(200);
				}
			}
		});
	}

	/**
	 * Second stage of the avatar flow: the file at path is sent with the upload token and key from
	 * requestAvatarUpload, and the profile is pointed at the key only if that upload succeeds. A
	 * failure in the upload or the profile update posts 208, which clears progress without a
	 * toast.
	 */
	private void uploadAvatar(String path, String token, final String key) {
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(path, key, token, new UpCompletionHandler() {
			@Override
			public void complete(final String key, ResponseInfo info, JSONObject arg2) {
				if (info.isOK()) {
					SetUerInfoParams params = new SetUerInfoParams();
					params.token = SPreference.getInstance().getValue("token", "");
					params.gender = userInfo.gender;
					params.headIcon = key;
					AccountBizManager.getInstance().setUserInfo(params, new IResultCallBack() {
						@Override
						public void onResultBack(BaseResultParams result) {
							if (result != null && result.code == 0) {
								// The server receives only the key, while the local copy stores a
								// full address made from a fixed prefix plus the key, so
								// ImageCache can load it directly.
								userInfo.headIcon = "http://headicon.avatars.example/" + key;
								UserInfoManager.getInstance().addOrUpdate(userInfo);
								handler.sendEmptyMessage(207);
							} else {
								handler.sendEmptyMessage(208);
							}
						}
					});
				} else {
					handler.sendEmptyMessage(208);
				}
			}
		}, null);
	}

	private void createHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Every branch calls cancelProgress; only 201, 202 and 207 also mark the result as
				// RESULT_OK for whoever started this screen.
				switch (msg.what) {
				case 200:
					cancelProgress();
					showToast(R.string.modify_fail);
					break;
				case 201:
					setResult(RESULT_OK);
					cancelProgress();
					nickView.setText(userInfo.nickname);
					break;
				case 207:
					setResult(RESULT_OK);
					cancelProgress();
					ImageCache.getInstance(Mine_EditUserInfoActivity.this)
							.displayImage(avatarView, userInfo.headIcon, true);
					break;
				case 208:
					cancelProgress();
					break;
				case 203:
					signatureView.setText(userInfo.signature);
					cancelProgress();
					break;
				case 204:
					birthdayView.setText(userInfo.birthday);
					cancelProgress();
					break;
				case 202:
					setResult(RESULT_OK);
					cancelProgress();
					updateGenderView();
					break;
				case 205:
					// Height and weight labels come from string resources that take the raw stored
					// text as their argument.
					heightView.setText(getString(R.string.user_height, userInfo.height));
					cancelProgress();
					break;
				case 206:
					weightView.setText(getString(R.string.user_weight, userInfo.weight));
					cancelProgress();
					break;
				}
			}

		};
	}

	/**
	 * Runs after the signature dialog has filtered unchanged text and shown progress; code 203
	 * copies the new text to the label.
	 */
	private void updateSignature(final String signature) {
		SetUerInfoParams params = new SetUerInfoParams();
		params.token = SPreference.getInstance().getValue("token", "");
		params.gender = userInfo.gender;
		params.signature = signature;
		AccountBizManager.getInstance().setUserInfo(params, new IResultCallBack() {
			@Override
			public void onResultBack(BaseResultParams result) {
				if (result != null && result.code == 0) {
					userInfo.signature = signature;
					UserInfoManager.getInstance().addOrUpdate(userInfo);
					handler.sendEmptyMessage(203);
				} else {
					handler.sendEmptyMessage(200);
				}
			}
		});
	}

	/**
	 * Must run before showUserInfo, which writes into these views.
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.title);
		avatarView = (ImageView) findViewById(R.id.avatar);
		nickView = (TextView) findViewById(R.id.nick);
		genderView = (TextView) findViewById(R.id.gender);
		birthdayView = (TextView) findViewById(R.id.birthday);
		interestView = (TextView) findViewById(R.id.interest);
		signatureView = (TextView) findViewById(R.id.signature);
		heightView = (TextView) findViewById(R.id.height);
		weightView = (TextView) findViewById(R.id.weight);
	}

	/**
	 * Receives the zero-padded yyyy-MM-dd text built in the date picker callback; on success, code
	 * 204 copies it to the label.
	 */
	private void updateBirthday(final String birthday) {
		SetUerInfoParams params = new SetUerInfoParams();
		params.token = SPreference.getInstance().getValue("token", "");
		params.gender = userInfo.gender;
		params.birthday = birthday;
		AccountBizManager.getInstance().setUserInfo(params, new IResultCallBack() {
			@Override
			public void onResultBack(BaseResultParams result) {
				if (result != null && result.code == 0) {
					userInfo.birthday = birthday;
					UserInfoManager.getInstance().addOrUpdate(userInfo);
					handler.sendEmptyMessage(204);
				} else {
					handler.sendEmptyMessage(200);
				}
			}
		});
	}

	/**
	 * Reads the cached user. If there is none the screen is finished, but finish only schedules
	 * the close, so onCreate still attaches listeners and builds the camera URI. Height and weight
	 * stay blank when empty, so the formatted template is never shown without a value.
	 */
	private void showUserInfo() {
		titleView.setText(R.string.edit_user_info);
		userInfo = UserInfoManager.getInstance().getUser();
		if (userInfo == null) {
			LogUtil.e(logTag, "user is null");
			finish();
		} else {
			ImageCache.getInstance(this).displayImage(avatarView, userInfo.headIcon, true);
			nickView.setText(userInfo.nickname);
			updateGenderView();
			birthdayView.setText(userInfo.birthday);
			interestView.setText(userInfo.interest);
			signatureView.setText(userInfo.signature);
			if (!TextUtils.isEmpty(userInfo.height)) {
				heightView.setText(getString(R.string.user_height, userInfo.height));
			}
			if (!TextUtils.isEmpty(userInfo.weight)) {
				weightView.setText(getString(R.string.user_weight, userInfo.weight));
			}
		}
	}

	/**
	 * Unlike the text fields, this method both skips unchanged values and shows progress itself.
	 * The comparison is on stored text: choosing 175 when "175" is stored sends nothing.
	 */
	private void updateHeight(final String height) {
		if (TextUtils.equals(height, userInfo.height)) {
			return;
		}
		showProgress(R.string.modifying);
		SetUerInfoParams params = new SetUerInfoParams();
		params.token = SPreference.getInstance().getValue("token", "");
		params.gender = userInfo.gender;
		params.height = height;
		AccountBizManager.getInstance().setUserInfo(params, new IResultCallBack() {
			@Override
			public void onResultBack(BaseResultParams result) {
				if (result != null && result.code == 0) {
					userInfo.height = height;
					UserInfoManager.getInstance().addOrUpdate(userInfo);
					handler.sendEmptyMessage(205);
				} else {
					handler.sendEmptyMessage(200);
				}
			}
		});
	}

	/**
	 * Any gender code other than the female and male constants shows the unknown label.
	 */
	private void updateGenderView() {
		if (userInfo.gender == UserInfo.GENDER_FEMALE) {
			genderView.setText(R.string.female);
		} else if (userInfo.gender == UserInfo.GENDER_MALE) {
			genderView.setText(R.string.male);
		} else {
			genderView.setText(R.string.gender_unkown);
		}
	}

	/**
	 * Mirrors updateHeight: it returns early when the text matches the stored weight, and
	 * otherwise shows progress and posts 206 on success.
	 */
	private void updateWeight(final String weight) {
		if (TextUtils.equals(weight, userInfo.weight)) {
			return;
		}
		showProgress(R.string.modifying);
		SetUerInfoParams params = new SetUerInfoParams();
		params.token = SPreference.getInstance().getValue("token", "");
		params.gender = userInfo.gender;
		params.weight = weight;
		AccountBizManager.getInstance().setUserInfo(params, new IResultCallBack() {
			@Override
			public void onResultBack(BaseResultParams result) {
				if (result != null && result.code == 0) {
					userInfo.weight = weight;
					UserInfoManager.getInstance().addOrUpdate(userInfo);
					handler.sendEmptyMessage(206);
				} else {
					handler.sendEmptyMessage(200);
				}
			}
		});
	}

	/**
	 * Each of these rows, including back, goes to this activity's onClick, which dispatches by
	 * view id.
	 */
	private void setClickListeners() {
		findViewById(R.id.tittle_back).setOnClickListener(this);
		findViewById(R.id.avatar_layout).setOnClickListener(this);
		findViewById(R.id.nick_layout).setOnClickListener(this);
		findViewById(R.id.gender_layout).setOnClickListener(this);
		findViewById(R.id.birthday_layout).setOnClickListener(this);
		findViewById(R.id.interest_layout).setOnClickListener(this);
		findViewById(R.id.signature_layout).setOnClickListener(this);
		findViewById(R.id.password_layout).setOnClickListener(this);
		findViewById(R.id.height_layout).setOnClickListener(this);
		findViewById(R.id.weight_layout).setOnClickListener(this);
        findViewById(R.id.my_qrcode_layout).setOnClickListener(this);
	}

	/**
	 * First stage of the avatar flow: asks the account service for an upload token and key, and
	 * the reply is parsed as RsltGetAvatarUploadInfoParams because that class is the last
	 * argument. The progress shown here stays up through uploadAvatar until code 207 or 208
	 * arrives.
	 */
	private void requestAvatarUpload(final String path) {
		showProgress(R.string.loading);
		GetAvatarUploadInfoParams params = new GetAvatarUploadInfoParams();
		params.token = SPreference.getInstance().getValue("token", "");
		AccountBizManager.getInstance()
				.getCommon(params, new IResultCallBack() {
					@Override
					public void onResultBack(BaseResultParams result) {
						if(result != null){
							if (result.code == 0) {
								// The cast matches the result class passed to getCommon below.
								RsltGetAvatarUploadInfoParams params = (RsltGetAvatarUploadInfoParams) result;
								uploadAvatar(path, params.uptoken, params.key);
							} else {
								handler.sendEmptyMessage(208);
							}
						}else{
							handler.sendEmptyMessage(208);
						}
						
					}
				}, RsltGetAvatarUploadInfoParams.class);
	}

	/**
	 * Prefills the box with the current nickname and puts the cursor at its end. On OK an empty
	 * name only shows a toast and an unchanged name does nothing; otherwise progress is shown
	 * before updateNickname runs.
	 */
	private void showNicknameDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.edit_layout, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_text);
		if (!TextUtils.isEmpty(userInfo.nickname)) {
			editText.setText(userInfo.nickname);
			editText.setSelection(userInfo.nickname.length());
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.modify_nickname).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String nickname = editText.getText().toString();
						if (TextUtils.isEmpty(nickname)) {
							showToast(R.string.nickname_can_not_empty);
						} else {
							if (!TextUtils.equals(userInfo.nickname, nickname)) {
								showProgress(R.string.modifying);
								updateNickname(nickname);
							}
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	/**
	 * The dialog rows are male, female, unknown, so the stored gender is mapped to index 0, 1 or 2
	 * to preselect a row, and the OK handler maps the index back.
	 */
	private void showGenderDialog() {
		int checked = 1;
		if (userInfo.gender == UserInfo.GENDER_MALE) {
			checked = 0;
		} else if (userInfo.gender == UserInfo.GENDER_FEMALE) {
			checked = 1;
		} else {
			checked = 2;
		}
		// Records the last row tapped. It starts at the preselected row, so pressing OK without
		// tapping keeps the current gender.
		final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
		choiceListener.onClick(null, checked);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.modify_gender)
				.setSingleChoiceItems(R.array.gender_array, checked, choiceListener)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// list order: male, female, unknown
						int gender = UserInfo.GENDER_UNKOWN;
						// Index 2 falls to GENDER_UNKOWN. Example: for a female user row 1 is
						// preselected; pressing OK without tapping gives GENDER_FEMALE, which
						// equals the stored value, so no request is sent.
						switch (choiceListener.getWhich()) {
						case 0:
							gender = UserInfo.GENDER_MALE;
							break;
						case 1:
							gender = UserInfo.GENDER_FEMALE;
							break;
						}
						if (userInfo.gender != gender) {
							showProgress(R.string.modifying);
							updateGender(gender);
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * Unlike the nickname dialog, empty text is accepted here, so a signature can be cleared. The
	 * local variable named nickname holds the signature text.
	 */
	private void showSignatureDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.edit_layout, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_text);
		if (!TextUtils.isEmpty(userInfo.signature)) {
			editText.setText(userInfo.signature);
			editText.setSelection(userInfo.signature.length());
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.modify_signature).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String nickname = editText.getText().toString();
						if (!TextUtils.equals(userInfo.signature, nickname)) {
							showProgress(R.string.modifying);
							updateSignature(nickname);
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	/**
	 * The wheel is built from 100 and 220, and its index is the height minus 100. A stored "175"
	 * selects item 75, while an empty height or one under 100 selects item 70, shown as 170. On OK
	 * the index plus 100 goes as text to updateHeight, which ignores an unchanged value.
	 */
	private void showHeightDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_one_wheel_layout, null);
		final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
		c adapter = new c(this, 100, 220);
		adapter.a(R.layout.wheel_text_item);
		adapter.b(R.id.text);
		wheel.setViewAdapter(adapter);
		int current = 70;
		if (!TextUtils.isEmpty(userInfo.height)) {
			int height = Integer.parseInt(userInfo.height);
			if (height >= 100) {
				current = height - 100;
			}
		}
		if(current >= adapter.b()){
			current = adapter.b() - 1;
		}
		wheel.setCurrentItem(current);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.modify_height).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int height = wheel.getCurrentItem() + 100;
						updateHeight("" + height);
					}
				}).create();
		dialog.show();
	}

	/**
	 * Same scheme as the height wheel with an offset of 20. A stored "65.8" is truncated to 65 and
	 * selects item 45, while an empty weight or one under 20 selects item 30, shown as 50. On OK
	 * the index plus 20 is sent as a whole number.
	 */
	private void showWeightDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_one_wheel_layout, null);
		final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
		c adapter = new c(this, 20, 200);
		adapter.a(R.layout.wheel_text_item);
		adapter.b(R.id.text);
		wheel.setViewAdapter(adapter);
		int current = 30;
		if (!TextUtils.isEmpty(userInfo.weight)) {
			int weight = (int) Float.parseFloat(userInfo.weight);
			if (weight >= 20) {
				current = weight - 20;
			}
		}
		if(current >= adapter.b()){
			current = adapter.b() - 1;
		}
		wheel.setCurrentItem(current);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.modify_weight).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int weight = wheel.getCurrentItem() + 20;
						updateWeight("" + weight);
					}
				}).create();
		dialog.show();
	}

	/**
	 * Row 0 starts the camera with request code 23 and tells it to write to tempImageUri; row 1
	 * opens an image picker with request code 17. Both continue in onActivityResult.
	 */
	private void showAvatarSourceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] items = { getString(R.string.avatar_take_photo), getString(R.string.avatar_choose_photo) };
		builder.setTitle(R.string.avatar_edit_title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				switch (which) {
				case 0:
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
					startActivityForResult(intent, 23);
					break;
				case 1:
					intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 17);
					break;
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Only builds a file URI named from the current time to the second; no file is created here,
	 * and the camera writes to it. Because this runs once in onCreate, every photo taken while
	 * this instance lives uses the same name.
	 */
	private void createTempImageFile() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String fileName = "osc_" + formatter.format(new Date()) + ".jpg";
		File tempFile = new File(cameraDirectory, fileName);
		tempImageUri = Uri.fromFile(tempFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK) {
			return;
		}
		Intent jump = null;
		switch (requestCode) {
		// The camera's reply intent is not read; the photo path comes from the URI this screen
		// supplied.
		case 23:
			jump = new Intent(this, ClipPictureActivity.class);
			jump.putExtra("path", tempImageUri.getPath());
			startActivityForResult(jump, 7);
			break;
		case 17:
			if (intent != null) {
				Uri uri = intent.getData();
				// A URI with an authority, such as a content URI, is resolved to a file path
				// through the MediaStore DATA column. A URI without one is used as a plain file
				// path. A null cursor, an empty cursor or a missing column shows a toast and ends
				// the flow.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						Toast.makeText(this.getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (!cursor.moveToFirst() || index < 0) {
						cursor.close();
						Toast.makeText(this.getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					String path = cursor.getString(index);
					cursor.close();
					jump = new Intent(this, ClipPictureActivity.class);
					jump.putExtra("path", path);
					startActivityForResult(jump, 7);
				} else {
					jump = new Intent(this, ClipPictureActivity.class);
					jump.putExtra("path", uri.getPath());
					startActivityForResult(jump, 7);
				}
			}
			break;
		// The clipping screen hands back a path under the same "path" extra it was given, and that
		// path starts the upload.
		case 7:
			if (intent != null) {
				String path = intent.getStringExtra("path");
				requestAvatarUpload(path);
			}
			break;
		// Only the in-memory user and the label change here. The interest screen receives the old
		// value under "interest" and returns the new one under the same extra.
		case 100:
			String interest = intent.getStringExtra("interest");
			userInfo.interest = interest;
			interestView.setText(userInfo.interest);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_layout:
			showAvatarSourceDialog();
			break;
		case R.id.tittle_back:
			finish();
			break;
		case R.id.nick_layout:
			showNicknameDialog();
			break;
		case R.id.gender_layout:
			showGenderDialog();
			break;
		case R.id.birthday_layout:
			showDatePickerDialog();
			break;
		case R.id.height_layout:
			showHeightDialog();
			break;
		case R.id.weight_layout:
			showWeightDialog();
			break;
		case R.id.interest_layout:
			Intent intent = new Intent(this, Mine_InterestActivity.class);
			intent.putExtra("interest", userInfo.interest);
			startActivityForResult(intent, 100);
			break;
		case R.id.signature_layout:
			showSignatureDialog();
			break;
		case R.id.password_layout:
			Intent changePwdIntent = new Intent(this, Mine_ChangePwdActivity.class);
			startActivity(changePwdIntent);
			break;
        case R.id.my_qrcode_layout:
            Intent myQRCodeIntent = new Intent(this, Mine_MyQRCodeActivity.class);
            startActivity(myQRCodeIntent);
            break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info);
		createHandler();
		bindViews();
		showUserInfo();
		setClickListeners();
		createTempImageFile();
	}

	/**
	 * Keeps the index of the last row tapped in a single-choice dialog; which stays 0 until
	 * onClick stores another value.
	 */
	private class ChoiceOnClickListener implements DialogInterface.OnClickListener {

		private int which = 0;

		public int getWhich() {
			return which;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			this.which = which;
		}
	}

	/**
	 * A stored birthday in yyyy-MM-dd form preselects that date. An empty or unparseable value
	 * leaves the calendar null, and the parse error is only printed.
	 */
	public void showDatePickerDialog() {
		String str = userInfo.birthday;
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			if (!TextUtils.isEmpty(str)) {
				date = sdf.parse(str);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = null;
		if (date != null) {
			calendar = Calendar.getInstance();
			calendar.setTime(date);
		}
		DatePickerFragment datePickerFragment = new DatePickerFragment(calendar) {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateSet(view, year, monthOfYear, dayOfMonth);
				LogUtil.i(logTag, "select year:" + year + ";month:" + monthOfYear + ";day:" + dayOfMonth);
				// monthOfYear is zero-based, so one is added, and month and day are padded to two
				// digits to match the parse format above: month index 2 and day 5 become "03" and
				// "05".
				String month = "" + (monthOfYear + 1);
				if (monthOfYear + 1 <= 9) {
					month = "0" + month;
				}
				String day = "" + dayOfMonth;
				if (dayOfMonth <= 9) {
					day = "0" + day;
				}
				String birthday = year + "-" + month + "-" + day;
				updateBirthday(birthday);
			}
		};

		datePickerFragment.show(getFragmentManager(), "datePicker");
	}

}
