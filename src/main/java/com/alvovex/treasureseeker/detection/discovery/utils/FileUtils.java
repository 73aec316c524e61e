package com.alvovex.treasureseeker.detection.discovery.utils;

import android.os.Environment;

import java.io.File;

/**
 * The folder that holds the scaled copies of the pictures picked for a new post.
 */
public class FileUtils {

	public static String SDPATH = Environment.getExternalStorageDirectory() + "/treasureseeker/dynamic/";

	/**
	 * Deletes every file in SDPATH.
	 */
	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	public static void delFile(String fileName) {
		File file = new File(SDPATH + fileName);
		if (file.isFile()) {
			file.delete();
		}
	}
}
