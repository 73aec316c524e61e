/*
 * Helpers for storing and resizing photos. savePhotoToSDCard first checks with
 * checkSDCardAvailable that external storage is mounted, then writes the bitmap as a PNG under the
 * given directory. zoomBitmap produces a scaled copy of a bitmap at a requested size.
 */
package com.alvovex.treasureseeker.detection.discovery.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {


	/**
	 * True only when the external storage state equals MEDIA_MOUNTED, meaning it is mounted with
	 * read and write access.
	 */
	public static boolean checkSDCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns true only when storage is mounted, the bitmap is non-null and the PNG compress
	 * succeeds. The name gets ".png" appended, and missing parent folders are created first.
	 */
	public static boolean savePhotoToSDCard(Bitmap photoBitmap, String path,
											String photoName) {
		boolean result=false;
		if (checkSDCardAvailable()) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File photoFile = new File(path, photoName + ".png");
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// PNG is lossless, so the quality value of 100 is ignored by the encoder.
					if (photoBitmap.compress(
							Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)
							) {
						fileOutputStream.flush();
						result=true;
					}
				}
			} catch (FileNotFoundException e) {
				// On an open or write failure, the partly written file is removed and the method
				// returns false.
				photoFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					// the stream stays null when the file could not be opened
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Each axis gets its own factor, w/width and h/height. For example, 3000x2000 scaled to
	 * 200x133 uses 0.0667 and 0.0665. The last argument true turns on filtering for smoother
	 * downscaling.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight, width / 2, height / 2);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}



}
