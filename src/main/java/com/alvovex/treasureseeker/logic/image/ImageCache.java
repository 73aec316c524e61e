/*
 * Loads bitmaps into ImageViews through three tiers: an in-memory LRU, a disk cache, and the
 * network or a local file path. Requests made on the UI thread are stacked in pendingRefs, newest
 * first, and handed one at a time to a background HandlerThread, with loaderIdle keeping a single
 * request in flight. The worker decodes or downloads, fills the caches and posts the bitmap back
 * to uiHandler. uiHandler takes the matching request off loadingQueue, shows the bitmap only if
 * the view's tag still equals the url, and then dispatches the next request.
 */
package com.alvovex.treasureseeker.logic.image;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.util.CommonUtil;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 图片三级缓存（内存--sdcard缓存--网络）
 */
@SuppressLint("NewApi")
public class ImageCache {
	static final String TAG = ImageCache.class.getSimpleName();

	private static ImageCache instance;
	/**
	 * Sized in bytes through sizeOf. Keys are the url alone on the plain displayImage path, or the
	 * url with width and height appended on the sized path. For example, "a.png" with 100 and 80
	 * becomes "a.png10080".
	 */
	public LruCache<String, Bitmap> mMemoryCache; // NOTE: NOT using
													// WeakHashMap
	public DiskLruCache mDiskCache;
	/**
	 * LIFO, so the most recently queued view loads first; queueImage keeps at most one waiting
	 * entry per ImageView.
	 */
	private Stack<ImageRef> pendingRefs = new Stack<ImageCache.ImageRef>();
	/**
	 * FIFO of requests already sent to the worker; with one in flight, its head is the request
	 * whose result uiHandler receives next.
	 */
	private Queue<ImageRef> loadingQueue = new LinkedList<ImageCache.ImageRef>();
	/**
	 * Created lazily by loadNext on a thread named "image_loader".
	 */
	private Handler imageLoaderHandler;
	/**
	 * Cleared by loadNext when a request is sent, and set again by uiHandler once a result message
	 * arrives.
	 */
	private boolean loaderIdle = true;
	/**
	 * Written on the worker thread when a bitmap is freshly decoded, and cleared after one faded
	 * display, so newly loaded images fade in and memory hits do not.
	 */
	private boolean needFade = true;

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 2: // 图片已加载
					ImageRef ref = loadingQueue.remove();
					if (ref != null && ref.imageView != null
							&& ref.imageView.getTag() != null && ref.url != null) {
						// 已经设置显示其它也照片了,不再显示该照片
						if (msg.obj instanceof Bitmap && msg.obj != null) {
							Bitmap bitmap = (Bitmap) msg.obj;
							// The view may have been rebound to another url while this request
							// waited; comparing against the tag drops the stale result.
							if (ref.url.equals((String) ref.imageView.getTag())) {
								showBitmap(ref.imageView, bitmap, needFade,
										ref.isNeedRound);
								needFade = false;
							}
						}
					}
					break;
				}
			}
			// Any result frees the loader, including a null bitmap, and the next pending request
			// is pulled.
			loaderIdle = true;
			if (imageLoaderHandler != null) {
				loadNext();
			}
		}
	};

	private ImageCache(Context ctx) {
		// 获取当前进程可用的内存
		int memClass = ((ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The memory class is in megabytes and is capped at 32, so the cache gets at most
		// 1024*1024*32/8 = 4,194,304 bytes; a memory class of 24 gives 3 MB.
		if (memClass > 32) {
			memClass = 32;
		}
		final int cacheSize = 1024 * 1024 * memClass / 8;// 内存缓存 = 可用内存 的 1/8
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String data, Bitmap value) {
				// Bytes per row times rows, so the LRU budget counts pixel memory; a 100x100
				// ARGB_8888 bitmap costs 400*100 = 40,000.
				return value.getRowBytes() * value.getHeight();// 获取占用内存
			}
		};
		// 获取文件在系统磁盘中的路径
		mDiskCache = DiskLruCache.openCache(ctx,
				DiskLruCache.getDiskCacheDir(ctx, "thumbnails"), 20 * 1024 * 1024L);
	}

	static public ImageCache getInstance(Context ctx) {
		// Must run on the main thread because uiHandler, created with the instance, delivers
		// results on the creating thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}
		if (instance == null) {
			instance = new ImageCache(ctx);
		}
		return instance;
	}

	public void displayImage(final ImageView imageView, final String url) {
		displayImage(imageView, url, false);
	}

	/**
	 * A non-negative resId sets a placeholder background only when the view has none, and clears
	 * the current image; the memory key is url + width + height.
	 */
	public void displayImage(final ImageView imageView, final String url,
			final int resId, final int width, final int height) {
		if (imageView != null) {
			// 判断是否有伪装的图片，如果有先设置好
			if (resId >= 0) {
				if (imageView.getBackground() == null) {
					imageView.setBackgroundResource(resId);
				}
				imageView.setImageDrawable(null);
			}
			// 控制Url合法性
			if (url == null || url.equals("")) {
				return;
			}
			// Records the url the view currently wants; uiHandler compares against it before
			// showing a result.
			imageView.setTag(url);
			// 查询内存
			Bitmap bitmap = mMemoryCache.get(url + width + height);
			if (bitmap != null) {
				showBitmap(imageView, bitmap, false, false);
			} else {
				// Null for urls without a dot, and such urls are never queued.
				String filePath = urlToFilePath(url);
				if (filePath != null) {
					queueImage(new ImageRef(imageView, url, filePath, resId,
							width, height));
				}
			}
		}
	}

	/**
	 * Unsized variant keyed by the url alone; isNeedRound chooses the circular shape over the
	 * filleted one in showBitmap.
	 */
	public void displayImage(final ImageView imageView, final String url,
			boolean isNeedRound) {
		if (imageView == null) {
			return;
		}
		// 控制Url合法性
		if (url == null || url.equals("")) {
			return;
		}
		imageView.setTag(url);
		// 查询内存
		Bitmap bitmapMemory = mMemoryCache.get(url);
		if (bitmapMemory != null) {
			showBitmap(imageView, bitmapMemory, false, isNeedRound);
		} else {
			String filePath = urlToFilePath(url);
			if (filePath != null) {
				queueImage(new ImageRef(imageView, url, filePath,
						R.color.transparent, isNeedRound));
			}
		}
	}

	/**
	 * Removes by identity any earlier waiting request for the same view, so the view receives only
	 * its latest url, then pushes and tries to dispatch.
	 */
	public void queueImage(ImageRef ref) {
		// 判断是否已经有了相同的 ImageView
		Iterator<ImageRef> iter = pendingRefs.iterator();
		while (iter.hasNext()) {
			ImageRef i = iter.next();
			if (i.imageView == ref.imageView) {
				iter.remove();
			}
		}
		pendingRefs.push(ref);
		loadNext();
	}

	private void loadNext() {
		if (imageLoaderHandler == null) {
			HandlerThread thread = new HandlerThread("image_loader");
			thread.start();
			imageLoaderHandler = new ImageLoaderHandler(thread.getLooper());
		}
		// While a request is in flight this does nothing; uiHandler calls it again after the
		// result arrives.
		if (loaderIdle && pendingRefs.size() > 0) {
			ImageRef r = pendingRefs.pop();
			Message message = imageLoaderHandler.obtainMessage(1, r);
			imageLoaderHandler.sendMessage(message);
			loaderIdle = false;
			loadingQueue.add(r);
		}
	}

	/**
	 * Only waiting requests are dropped; the one already at the worker still completes and is
	 * shown if its tag matches.
	 */
	public void stop() {
		pendingRefs.clear();
	}

	// 所有URL必须包括图片后缀（.xxx）
	public String urlToFilePath(String url) {
		String filename = null;
		int dot = url.lastIndexOf('.');
		if (dot == -1) {
			// 不支持无后缀的URL
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(MyApplication.getInstance().getCacheDir()
					.toString());
			builder.append('/');
			builder.append(MD5.Md5(url));
			builder.append(url.substring(dot));
			filename = builder.toString();
		}
		return filename;
	}

	/**
	 * With fade, the view cross-fades from transparent to the shaped bitmap over 300 ms; isForText
	 * picks toRoundBitmap, otherwise toFilletBitmap, and FIT_XY stretches it to the view bounds.
	 */
	private void showBitmap(final ImageView imageView, Bitmap bitmap,
			boolean fade, boolean isForText) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (fade) {
			Bitmap toBitmap = isForText ? CommonUtil.toRoundBitmap(bitmap)
					: CommonUtil.toFilletBitmap(bitmap);
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(0x00000000), new BitmapDrawable(toBitmap) });
			td.setCrossFadeEnabled(true);
			imageView.setImageDrawable(td);
			td.startTransition(300);// 300ms动画效果
		} else {
			if (isForText) {
				imageView.setImageBitmap(CommonUtil.toRoundBitmap(bitmap));
			} else {
				imageView.setImageBitmap(CommonUtil.toFilletBitmap(bitmap));
			}
		}
	}

	/**
	 * One load request; width and height of 0 mean unsized, which selects the plain cache key and
	 * skips thumbnail cropping.
	 */
	class ImageRef {
		ImageView imageView;
		String url;
		String filePath;
		int resId;
		int width = 0, height = 0;
		boolean isNeedRound;

		ImageRef(ImageView imageView, String url, String filePath, int resId,
				int width, int height) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.resId = resId;
			this.width = width;
			this.height = height;
		}

		ImageRef(ImageView imageView, String url, String filePath, int resId,
				boolean isNeedRound) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.resId = resId;
			this.isNeedRound = isNeedRound;
		}
	}

	/**
	 * Runs on the image_loader thread: what 1 loads a request and replies to uiHandler, and what 3
	 * quits this looper.
	 */
	class ImageLoaderHandler extends Handler {
		public ImageLoaderHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 1: // 加载请求
					Bitmap bitmap = null;
					if (msg.obj != null && msg.obj instanceof ImageRef) {
						ImageRef imageRef = (ImageRef) msg.obj;
						String url = imageRef.url;
						if (url == null) {
							break;
						}
						// Urls containing "dcim" in any case are decoded as local file paths, so
						// they skip the disk cache and are never written to it.
						if (url.toLowerCase(Locale.getDefault()).contains(
								"dcim")) {
							BitmapFactory.Options op = new BitmapFactory.Options();
							op.inSampleSize = 1;
							op.inJustDecodeBounds = true;

							BitmapFactory.decodeFile(url, op);
							// The sample size is the estimated ARGB byte count over 2,000,000:
							// 4000x3000 gives 48,000,000/2,000,000 = 24, and the decoder rounds
							// this down to 16. Images under 500,000 pixels give 0, which decodes
							// at full size.
							int wRatio = op.outHeight * op.outWidth * 4 / 2000000;
							op.inSampleSize = wRatio;
							op.inJustDecodeBounds = false;
							bitmap = BitmapFactory.decodeFile(url, op);
							// OPTIONS_RECYCLE_INPUT recycles the full decode once the
							// centre-cropped thumbnail is made.
							if (imageRef.width != 0 && imageRef.height != 0) {
								bitmap = ThumbnailUtils.extractThumbnail(
										bitmap, imageRef.width, imageRef.height,
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								needFade = true;
							}
						} else {
							bitmap = mDiskCache.get(imageRef.width != 0 && imageRef.height != 0
									? url + imageRef.width + imageRef.height : url);
						}

						// Reached for disk hits and for dcim decodes alike; each is added to
						// memory under the same sized or plain key only if that key is absent.
						if (bitmap != null) { // 从sd缓存中获取
							LogUtil.v(TAG, "从disk缓存读取");
							if (imageRef.width != 0 && imageRef.height != 0) {
								if (mMemoryCache.get(url + imageRef.width
										+ imageRef.height) == null) {
									mMemoryCache.put(
											url + imageRef.width
													+ imageRef.height, bitmap);
								}
							} else {
								if (mMemoryCache.get(url) == null) {
									mMemoryCache.put(url, bitmap);
								}
							}
						} else { // 从http中获取
							// An OutOfMemoryError here is caught, and the reply below is still
							// sent with whatever bitmap was reached.
							try {
								byte[] bytes = downloadBytes(url);
								if (bytes != null) {
									BitmapFactory.Options op = new BitmapFactory.Options();
									op.inSampleSize = 1;
									op.inJustDecodeBounds = true;

									BitmapFactory.decodeByteArray(bytes, 0,
											bytes.length, op);
									// An estimated size over 1,200,000 bytes halves each
									// dimension; 800x600*4 = 1,920,000, so the image decodes at
									// 400x300.
									if (op.outHeight * op.outWidth * 4 > 1200000) {
										op.inSampleSize = 2;
									}
									op.inJustDecodeBounds = false;
									bitmap = BitmapFactory.decodeByteArray(
											bytes, 0, bytes.length, op);
									if (imageRef.width != 0
											&& imageRef.height != 0) {
										bitmap = ThumbnailUtils
												.extractThumbnail(
														bitmap,
														imageRef.width,
														imageRef.height,
														ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									}
									if (bitmap != null && url != null) {
										if (imageRef.width != 0
												&& imageRef.height != 0) {
											mDiskCache.put(url + imageRef.width
													+ imageRef.height, bitmap);
											mMemoryCache.put(url + imageRef.width
													+ imageRef.height, bitmap);
										} else {
											mDiskCache.put(url, bitmap);
											mMemoryCache.put(url, bitmap);
										}
										needFade = true;
									}
								}
							} catch (OutOfMemoryError e) {
							}
						}
					}
					// Replying even with a null bitmap lets uiHandler dequeue the request and free
					// the loader.
					if (uiHandler != null) {
						Message message = uiHandler.obtainMessage(2, bitmap);
						uiHandler.sendMessage(message);
					}
					break;
				case 3: // 退出加载线程
					Looper.myLooper().quit();
					break;
				}
			}
		}
	}

	/**
	 * GET through the application's shared HTTP client, with the whole body read into memory; any
	 * exception yields null.
	 */
	private byte[] downloadBytes(String url) {
		byte bytes[] = null;
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse response;
			response = MyApplication.getInstance().getHttpClient()
					.execute(request);
			HttpEntity entity = response.getEntity();
			bytes = EntityUtils.toByteArray(entity);
		} catch (Exception e) {
		}
		return bytes;
	}
}
