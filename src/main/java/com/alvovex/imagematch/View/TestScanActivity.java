/*
 * Test screen for camera-based image matching, where the live preview is compared against a
 * reference image held by MatchUtil. onCreate sizes MatchUtil at 480x320 and registers this
 * activity for match and reference-image callbacks; onStart and onStop open and close the camera,
 * and onDestroy releases both the view and MatchUtil. A reference image reaches
 * MatchUtil.setOriginal in three ways: an in-app photo that is saved, rotated and cropped, a file
 * path returned by ClipPictureActivity, or a bundled asset. onMatchResult reports each comparison
 * and, while auto repeat is on, restarts spotting one second later.
 */
package com.alvovex.imagematch.View;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovex.imagematch.cameracore.QRCodeView;
import com.alvovex.imagematch.matcher.MatchUtil;
import com.alvovex.imagematch.zbarTest.BitmapGetter;
import com.alvovex.imagematch.zbarTest.MatchView;
import com.alvovex.treasureseeker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TestScanActivity extends Activity implements Camera.PictureCallback, QRCodeView.ImageMatchCallback,MatchView.SetOrginalImage {
	private static final String tag = TestScanActivity.class.getSimpleName();
	/**
	 * Resolved once, when the class is loaded.
	 */
	private static final String cameraDirectory = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
	/**
	 * Request codes checked in onActivityResult; the ClipPictureActivity request uses the literal
	 * 7 instead.
	 */
	private static final int CAPTURE = 23;
	private static final int CLIP = 24;
	private QRCodeView scanView;
	private ImageView sourceImage;
	private LinearLayout imageLayout;
	private Uri capturedUri;
	/**
	 * Path returned by ClipPictureActivity; the scan_barcode button resets it to null.
	 */
	private String clipPath = null;

	/*******
	 * 调整比对图片显示区域的高度
	 ********/
	private void adjustImageHeight() {
		// imageLayout and the view set below are the same R.id.linearlayout_image view, so its own
		// params object is modified and set back on it.
		ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
		WindowManager manager = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		Display d = manager.getDefaultDisplay();
		int picHeight = d.getHeight() * 480 / d.getWidth();
		// The area gets a fixed height of 320 pixels whatever the display size.
		layoutParams.height = 320;
		findViewById(R.id.linearlayout_image).setLayoutParams(layoutParams);
	}

	/********
	 * 震动反馈，表示匹配成功
	 ********/
	private void vibrate() {
		Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		// Vibrates for 100 ms.
		vibrator.vibrate(100);
	}

	private TextView autoSelectView;
	/**
	 * Starts true to match autoSelectView being selected in onCreate; select_auto flips both
	 * together, so they stay in step.
	 */
	private boolean autoRepeat = true;

	/**
	 * Names the file "osc_" plus a 14-digit local timestamp. capturedUri is kept in a field
	 * because the CAPTURE result is read from it and not from the returned Intent.
	 */
	public void capture(Activity activity) {
		String fileName = "osc_"
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
						.format(new Date()) + ".jpg";
		File output = new File(cameraDirectory, fileName);
		// 照相获取到的图片存放到该路径下
		capturedUri = Uri.fromFile(output);
		Intent capIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedUri);
		// 请求码为CAPTURE，结果在onActivityResult中处理
		activity.startActivityForResult(capIntent, CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are cancelled or fail are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAPTURE:
				// Sends the photo path on to ClipPictureActivity under "path"; its result comes
				// back as request 7.
				Intent intent = new Intent(this, ClipPictureActivity.class);
				intent.putExtra("path", capturedUri.getPath());
				startActivityForResult(intent, 7);
				break;
			case CLIP:
				// Reads the crop output at clipOutputUri, which onPictureTaken set; the stream is
				// closed in finally even if decoding throws.
				try {
					InputStream in = getContentResolver()
							.openInputStream(clipOutputUri);
					Bitmap bm;
					try {
						bm = BitmapFactory.decodeStream(in);
					} finally {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
					sourceImage.setImageBitmap(bm);
					adjustImageHeight();
					MatchUtil.setOriginal(this, bm);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				// If the result has no data, clipPath keeps its earlier value rather than becoming
				// null.
				if (data != null)
					clipPath = data.getStringExtra("path");
				Toast.makeText(this, "path = " + clipPath + ".",
						Toast.LENGTH_SHORT).show();

				// A null path ends this case before decodeFile, leaving the current reference
				// image unchanged.
				if (clipPath == null)// 用户没有裁剪图片，请重试
				{
					Toast.makeText(TestScanActivity.this, "图片路径为空，请重试!!!",
							Toast.LENGTH_LONG).show();
					break;
				}
				Bitmap bitmap = BitmapFactory.decodeFile(clipPath);
				sourceImage.setImageBitmap(bitmap);
				MatchUtil.setOriginal(this, bitmap);
				break;
			}

		}
	}

	/**
	 * Dispatches on view id; ids not listed here do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_spot: {
			scanView.startSpot();
			break;
		}
		case R.id.stop_spot: {
			scanView.stopSpot();
			break;
		}
		case R.id.show_rect: {
			scanView.showScanRect();
			break;
		}
		case R.id.hidden_rect: {
			scanView.hiddenScanRect();
			break;
		}
		case R.id.start_spot_showrect: {
			scanView.startSpotAndShowRect();
			break;
		}
		case R.id.stop_spot_hiddenrect: {
			scanView.stopSpotAndHiddenRect();
			break;
		}
		case R.id.start_preview: {
			scanView.startCamera();
			break;
		}
		case R.id.stop_preview: {
			scanView.stopCamera();
			break;
		}
		case R.id.scan_barcode: {
			// Clears the shown reference and collapses the image area to zero height.
			clipPath = null;

			sourceImage.setImageBitmap(null);
			ViewGroup.LayoutParams l = imageLayout.getLayoutParams();
			l.height = 0;
			imageLayout.setLayoutParams(l);
			break;
		}
		case R.id.scan_qrcode: {
			scanView.changeToScanQRCodeStyle();

			// The same asset is loaded as both reference and target, so the match call below
			// compares the image with itself.
			Bitmap bitmap1 = BitmapGetter.getImageFromAssetsFile(this,
					"fan_src.bmp");
			if (bitmap1 == null) {
				Toast.makeText(TestScanActivity.this, "比对源文件为空", Toast.LENGTH_LONG).show();
			} else {
				MatchUtil.setOriginal(this, bitmap1);
				sourceImage.setImageBitmap(bitmap1);
				adjustImageHeight();
			}
			Bitmap bitmap = BitmapGetter.getImageFromAssetsFile(this,
					"fan_src.bmp");
			if (bitmap == null) {
				Toast.makeText(TestScanActivity.this, "比对目标文件为空", Toast.LENGTH_LONG).show();
			} else {
				boolean a = MatchUtil.match(bitmap);
				Toast.makeText(TestScanActivity.this, "match finish result is :" + a, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		case R.id.capture: {
			// Stays disabled until onPictureTaken or onPictureSaveFailed enables it again, so a
			// second takePicture cannot start while one is pending.
			findViewById(R.id.capture).setEnabled(false);
			scanView.takePicture(TestScanActivity.this);
			break;

		}
		case R.id.select_auto: {
			autoSelectView.setSelected(!autoSelectView.isSelected());
			autoRepeat = !autoRepeat;
			break;
		}
		case R.id.open_flashlight: {
			scanView.openFlashlight();
			break;
		}
		case R.id.close_flashlight: {
			scanView.closeFlashlight();
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_scan);

		// The MatchView is stored as a QRCodeView, so only QRCodeView methods are used through
		// this field.
		scanView = (MatchView) findViewById(R.id.zbarview);

		sourceImage = (ImageView) findViewById(R.id.scan_image_src);
		autoSelectView = (TextView) findViewById(R.id.select_auto);
		autoSelectView.setSelected(true);
		imageLayout = (LinearLayout) findViewById(R.id.linearlayout_image);
		scanView.QRCodeView(this);
		scanView.hiddenScanRect();

		// Must run before any setOriginal or match call; onDestroy pairs it with
		// MatchUtil.release.
		MatchUtil.init(480, 320);
		// Registers this activity statically, so setImage may be called on it from MatchView.
		MatchView.setOrginalImage(this);
	}

	/**
	 * Destroy the activity, and release the resource of camera and
	 * matcher
	 */
	@Override
	protected void onDestroy() {
		// The view is shut down before the matcher is released and before super.onDestroy.
		scanView.onDestroy();
		MatchUtil.release();
		super.onDestroy();
	}

	/**
	 * camera service open error
	 */
	@Override
	public void onMatchError() {
		Log.e(tag, "打开相机出错");
		Toast.makeText(TestScanActivity.this, "打开相机出错", Toast.LENGTH_LONG).show();
	}

	/**
	 * Handles the result of a match and restarts spotting if auto repeat is on.
	 *
	 * @param result
	 *            result of the camera match
	 */
	@Override
	public void onMatchResult(boolean result) {
		Log.i(tag, "result:" + result);
		// Vibration happens only on success; whether spotting restarts depends only on autoRepeat,
		// not on the result.
		if (result) {
			vibrate();
			if (autoRepeat) {
				Toast.makeText(TestScanActivity.this, "匹配成功,自动重新比对",
						Toast.LENGTH_SHORT).show();
				startSpotDelayed();
			} else {
				Toast.makeText(TestScanActivity.this, "匹配成功,停止比对",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (autoRepeat) {
				Toast.makeText(TestScanActivity.this, "匹配失败，自动重新比对",
						Toast.LENGTH_SHORT).show();
				startSpotDelayed();
			} else {
				Toast.makeText(TestScanActivity.this, "匹配失败，停止比对",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	void startSpotDelayed() {
		// The no-argument Handler posts to the Looper of the calling thread, running startSpot
		// 1000 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				scanView.startSpot();
			}
		}, 1000);
	}

	/**
	 * Builds the path "/treasure/image/clip/Origin_" plus a timestamp and ".jpg" under external
	 * storage, creating the directory first. It also sets originUri to the same file, which the
	 * crop intent reads.
	 */
	private File createImageFile() {
		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory().getPath()
						+ "/treasure/image/clip");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() || !mediaStorageDir.isDirectory()) {
			mediaStorageDir.mkdirs();
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		String imageFileName = "Origin_" + timeStamp + ".jpg";
		String image_path = mediaStorageDir.getPath() + File.separator
				+ imageFileName;
		originUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory().getPath()
				+ "/treasure/image/clip", imageFileName));
		return new File(image_path);
	}

	private Camera camera2;
	private Uri originUri;
	private Uri clipOutputUri;

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Kept so onPictureSaveFailed can restart the preview.
		camera2 = camera;
		camera2.stopPreview();
		File pictureFile = createImageFile();

		if (pictureFile == null) {
			Log.d(tag,
					"Error creating media file, check storage permissions: ");
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			Bitmap bitmap = BitmapFactory
					.decodeByteArray(data, 0, data.length);
			Matrix mat = new Matrix();
			// Rotates the decoded frame by 90 degrees before saving, so the file the cropper opens
			// is already turned.
			mat.preRotate(90);
			Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), mat, true);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			// 当前pictureFile 就是要裁剪的图片文件
		} catch (FileNotFoundException e) {
			Log.d(tag, "File not found: " + e.getMessage());
			onPictureSaveFailed();
			return;
		} catch (IOException e) {
			Log.d(tag, "Error accessing file: " + e.getMessage());
			onPictureSaveFailed();
			return;
		}
		// The button is enabled again and the crop is started once saving succeeded.
		findViewById(R.id.capture).setEnabled(true);
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(originUri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect 3:2 and output 480x320 agree (480/320 = 3/2) and match the size given to
		// MatchUtil.init.
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		String imageFileName = "Clip_" + timeStamp + ".jpg";
		// Named with a "Clip_" prefix in the same directory; the CLIP branch of onActivityResult
		// decodes from this field.
		clipOutputUri = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath()
				+ "/treasure/image/clip/" + imageFileName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, clipOutputUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CLIP);

	}

	private void onPictureSaveFailed() {
		// Restarts the preview stopped in onPictureTaken, using the camera saved there.
		findViewById(R.id.capture).setEnabled(true);
		camera2.startPreview();
		Toast.makeText(TestScanActivity.this, "Failed to save picture",
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The camera is opened in onStart and closed in onStop, so it runs only while the activity
		// is visible.
		scanView.startCamera();
	}

	@Override
	protected void onStop() {
		scanView.stopCamera();
		super.onStop();
	}

	@Override
	public void setImage(final Bitmap bitmap) {
		// Posted to the UI thread, so callers on any thread can set the image safely.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sourceImage.setImageBitmap(bitmap);
				adjustImageHeight();
			}

		});

	}
}
