/*
 * Turns a string or a file into its MD5 digest, written as lowercase hex. Both methods share hex;
 * a failure gives "" for strings and null for files.
 */
package com.alvovex.treasureseeker.logic.image;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

    public static String Md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The file's digest in hex, or null when it can't be read.
     */
    public static String md5ForFile(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                // The file is read in 8 KB pieces, so large files never have to fit in memory.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns a signed byte such as -1 into 255, written "ff"; a 16-byte digest
            // gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
