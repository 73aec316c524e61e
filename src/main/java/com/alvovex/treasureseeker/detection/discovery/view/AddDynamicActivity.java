/*
 * Lets the user build a grid of photos for a post. Tapping the item whose position equals the
 * image count opens a dialog to pick from the gallery or take a photo. Tapping any other item asks
 * whether to delete that photo. Each image comes back through onActivityResult and is shrunk to a
 * fifteenth per side. A PNG save of it is queued on a single-thread executor, and it is appended
 * to the parallel lists bitmaps and imagePaths before the grid height is adjusted. initViews in
 * onCreate creates the adapter and the executor, which every later result depends on.
 */
package com.alvovex.treasureseeker.detection.discovery.view;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.detection.discovery.adapater.GridViewAdapter;
import com.alvovex.treasureseeker.detection.discovery.utils.FileUtils;
import com.alvovex.treasureseeker.detection.discovery.utils.ImageTools;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class AddDynamicActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = AddDynamicActivity.class
			.getSimpleName();
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int IMAGE_CAPTURE = 1;
	public static final int IMAGE_SELECT = 2;

	/**
	 * Kept index-aligned with imagePaths, because deletion removes the same position from both
	 * lists.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private List<String> imagePaths = new ArrayList<String>();
	private GridViewAdapter adapter;//grideview适配器
	private ExecutorService executor;
	private GridView gridView;//展示图片的网格布局
	private TextView promptView;//提示view
	/**
	 * Zero means the grid is still in its empty, prompt-showing state. The first added image
	 * measures the real row height.
	 */
	private int rowHeight = 0;
	private int columnWidth = 0;
	/**
	 * Read lazily from the grid the first time a height adjustment needs it.
	 */
	private int columnCount;//网格列数

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.publish_dynamic);
		TextView publish = (TextView) findViewById(R.id.tittle_text_right);
		publish.setVisibility(View.VISIBLE);
		publish.setText(R.string.publish);
	}
	private void initViews(){
		gridView = (GridView) findViewById(R.id.add_dynamic_gridview);
		promptView = (TextView) findViewById(R.id.add_dynamic_text_prompt);
		adapter = new GridViewAdapter(this,bitmaps);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
		adapter.setList(bitmaps);
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Bound to the back view by the xUtils injection in onCreate.
	 */
	@Event(value = R.id.tittle_back)
	private void back(View view){
		finish();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void adjustGridLayout() {
		// On the first add, the row height is taken as the current grid height plus its vertical
		// spacing. The narrow width is saved so it can be restored later, and the grid is widened
		// to fill its parent.
		if (rowHeight == 0) {
			rowHeight = gridView.getHeight() + gridView.getVerticalSpacing();
			columnWidth = gridView.getColumnWidth();
			promptView.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			gridView.setLayoutParams(params);
		} else {
			if(columnCount == 0){
				columnCount = gridView.getNumColumns();
			}
			// The grid grows by one row when the count fills a row and lies between 2 and 8. With
			// 4 columns, this happens at the 4th and 8th images, so the entry at position count
			// gets a fresh row.
			if (imagePaths.size()%columnCount == 0 && 9 > imagePaths.size() && imagePaths.size() > 1) {/*一行排满后增加一行的高度*/
				ViewGroup.LayoutParams params = gridView.getLayoutParams();
				params.height = gridView.getHeight() + rowHeight;
				gridView.setLayoutParams(params);
			}
		}
	}

	/*
	* 删除图片后判断是否调整表格的布局
	* */
	private void adjustGridLayoutOnRemove(){
		// Runs after removal, so imagePaths.size()+1 is the count before the delete.
		if(columnCount == 0){
			columnCount = gridView.getNumColumns();
		}
		// With 4 columns, deleting from 4 photos leaves 3, and (3+1)%4 == 0, so one row is
		// removed. This only happens while 1 to 7 photos remain.
		if((imagePaths.size()+1) % columnCount == 0){
			if(imagePaths.size() > 0 && imagePaths.size() < 8){

				ViewGroup.LayoutParams params = gridView.getLayoutParams();
				params.height = gridView.getHeight() - rowHeight;
				gridView.setLayoutParams(params);

			}
		}else if(imagePaths.size() == 0){
			// With no photos left, the saved width and the prompt come back. rowHeight is reset to
			// 0 so the next add measures the row again.
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.width = columnWidth;
			gridView.setLayoutParams(params);
			promptView.setVisibility(View.VISIBLE);
			rowHeight = 0;
		}
	}

	/**
	 * The result is also the grid position of the add entry, checked in onItemClick.
	 */
	private int getImageCount() {
		return bitmaps == null ? 0 : bitmaps.size();
	}
	/**
	 * 从相机获取图片
	 */
	public void captureImage(String imagePath) {

		// The camera writes the full-size shot to the fixed file image.jpg at the external storage
		// root, using the "output" extra. Every capture overwrites that same file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File filename = new File(Environment.getExternalStorageDirectory(),"image.jpg");
		intent.putExtra("output", Uri.fromFile(filename));
		startActivityForResult(intent, IMAGE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and nothing is added.
		if (resultCode == RESULT_OK) {
			// The same timestamp names both the saved file and the list entry.
			final String fileName = String.valueOf(System.currentTimeMillis());
			switch (requestCode) {
				case IMAGE_CAPTURE:

					// Reads back the file the camera wrote. A null result (missing or undecodable
					// file) adds nothing.
					Bitmap bt = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+ "/" + "image.jpg");
					if (bt == null)
						break;
					// Each side is divided by 15. For example, 4000x3000 becomes 266x200, which
					// keeps memory per grid item small.
					final Bitmap imagePath = ImageTools.zoomBitmap(bt, bt.getWidth() / 15 , bt.getHeight() / 15);
					bt.recycle();
					// Saving runs off the UI thread. The lists and the grid are updated right
					// away, without waiting for the write.
					executor.execute(new Runnable() {
						@Override
						public void run() {
							ImageTools.savePhotoToSDCard(imagePath, FileUtils.SDPATH,fileName);
						}
					});
					bitmaps.add(imagePath);
					imagePaths.add(fileName+".jpg");
					for (int i = 0; i < imagePaths.size(); i++)
						Log.i(TAG, "第"+i+"张照片的地址："+imagePaths.get(i));
					// Called after the add so its size checks see the new count.
					adjustGridLayout();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.setList(bitmaps);
							adapter.notifyDataSetInvalidated();
						}
					});
					break;
				// 通过访问相册选取图片
				case IMAGE_SELECT:
					ContentResolver resolver = getContentResolver();
					// 照片的原始资源地址
					Uri originalUri = data.getData();
					try {
						// 使用ContentProvider通过URI获取原始图片
						Bitmap photoBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
						if (photoBitmap != null) {
							// 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
							final Bitmap smallBitmap = ImageTools.zoomBitmap(photoBitmap, photoBitmap.getWidth() / 15 , photoBitmap.getHeight() / 15);
							// 释放原始图片占用的内存，防止out of memory异常发生
							photoBitmap.recycle();

							executor.execute(new Runnable() {
								@Override
								public void run() {
									ImageTools.savePhotoToSDCard(smallBitmap, FileUtils.SDPATH,fileName);
								}
							});
							bitmaps.add(smallBitmap);
							imagePaths.add(fileName+".jpg");
							for (int i = 0; i < imagePaths.size(); i++)
								Log.i(TAG, "第"+i+"照片的地址："+imagePaths.get(i));
							adjustGridLayout();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.setList(bitmaps);
									adapter.notifyDataSetInvalidated();
								}
							});
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// Either failure only shows a toast, and the lists stay unchanged.
						Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
					}

					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_dynamic);
		// Binds the @Event handlers such as back. It runs after setContentView so the target views
		// exist.
		x.view().inject(this);
		// From KitKat on, the top spacer takes the system status_bar_height dimension. It falls
		// back to 50 pixels when that resource is missing or zero.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View v = findViewById(R.id.add_dynamic_top);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			int result = -1;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0)
				result = getResources().getDimensionPixelSize(resourceId);
			if(result > 0)
				params.height = result;
			else
				params.height = 50;
			v.setLayoutParams(params);
		}
		initTitleBar();
		initViews();
	}
	@Override
	protected void onDestroy() {
		FileUtils.deleteDir();
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
							long id) {

		// Shows a 1-based position over the count; tapping the third of five photos shows "3/5".
		Toast.makeText(getApplicationContext(), "" + (position + 1) + "/" + getImageCount(), Toast.LENGTH_SHORT).show();
		//允许加号
		if (position == getImageCount()) {
			showAlertDialog(false,"提示", new String[]{"从图库选择", "拍照", "取消"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Dialog indexes follow the item array: 0 is gallery, 1 is camera, 2 is
					// cancel.
					switch (i) {
						case 0:
							selectImage();
							dialogInterface.dismiss();
							break;
						case 1:
							captureImage(FileUtils.SDPATH);
							dialogInterface.dismiss();
							break;
						case 2:
							dialogInterface.dismiss();
							break;
						default:
							break;
					}
				}
			});

		}else{//普通item点击事件处理
			showAlertDialog("提示", "是否删除此图片？", "确定", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					bitmaps.remove(position);
					// The stored name is read before imagePaths.remove, so it still refers to the
					// tapped photo.
					FileUtils.delFile(imagePaths.get(position));
					imagePaths.remove(position);
					adapter.setList(bitmaps);
					// Runs after both lists have shrunk, as adjustGridLayoutOnRemove expects.
					adjustGridLayoutOnRemove();
					dialogInterface.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
		}
	}

	public void selectImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(intent, IMAGE_SELECT);
	}
}
