/*
 * Checks whether the server offers a newer build, shows an update prompt, and on acceptance
 * downloads the APK in the background, verifies its signing certificate and hands it to the system
 * installer. All state is static: init must run first to set the context, the local version, the
 * server update bean and the target APK path, and appUpdate then decides whether to prompt.
 * Accepting the prompt leads to checkAndDownload, which either installs a verified cached file or
 * starts DownloadFileAsyncTask. The task, the progress dialog and the cancel flag are shared
 * between the download, its progress dialog and cancelUpDate.
 */
package com.alvovex.treasureseeker.games_v2.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.httpresult.app.CheckUpdateBean;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xutils.common.util.FileUtil;

/**
 * 本类用于App的版本检查,更新提示和更新等操作
 */

public class AppUpdateUtils {
    public static final String TAG = "AppUpDate";

    /**
     * Set by init and used for dialogs, package lookups and starting the installer; the
     * force-update path casts it to Launcher, so init must receive that activity when force may be
     * 1.
     */
    private static Context context;
    private static String apkFileName; // 存放的文件名
    /**
     * Stays 0 until init runs, and becomes -1 if the package lookup fails.
     */
    private static int localVersionCode = 0; // 本地app的版本
    private static String localVersionName; // 本地app的版本名称
    private static CheckUpdateBean updateBean;
    /**
     * Absolute path of the cached APK; it is only set when init obtains and creates the cache
     * directory.
     */
    private static String apkFilePath; // 下载后的存放路径--包含文件名
    private static DownloadFileAsyncTask downloadTask;
    /**
     * Polled by the download loop after each read, and reset to false when a new download starts.
     */
    private static boolean cancelDownload = false; // 是否取消下载

    private static ProgressDialog progressDialog;


    /**
     * Prompts only when the server version code is strictly greater, e.g. local 105 and server
     * 106; equal or lower codes do nothing. Needs init first, since updateBean is read here.
     */
    public static void appUpdate() {
        if (localVersionCode < updateBean.versioncode) {
            showUpdateDialog();
        }
    }

    private static void installApk(File file) {

        if (progressDialog != null) {
            progressDialog.dismiss(); // 结束掉进度条对话框
        }
        Intent intent = new Intent();
        // Needed because the context may not be an activity, and a non-activity context can only
        // start an activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.alvovex.treasureseeker.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * The argument is the download URL, while the local file comes from apkFilePath. A cached APK
     * is reused only when the server sent an md5 and the file passes verification; without an md5
     * the file is always downloaded again.
     */
    private static void checkAndDownload(String filePath) {
        File file = new File(apkFilePath);
        if (updateBean.md5 != null) {
            if (file.exists() && isVerifiedApk(apkFilePath)) {
                // 已经存在, 安装该
                installApk(file);

            } else {
                try {
                    downloadTask = new DownloadFileAsyncTask();
                    downloadTask.execute(filePath);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            try {
                downloadTask = new DownloadFileAsyncTask();
                downloadTask.execute(filePath);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Passes only when the APK's certificate digest is non-empty, matches the server md5 after
     * upper-casing when one is given, and equals the installed app's own digest, so an APK signed
     * with another key is rejected.
     */
    private static boolean isVerifiedApk(String filePath) {
        String apkMd5 = getApkSignatureMd5(filePath);
        if (apkMd5.length() == 0) {
            return false;
        }
        if (updateBean.md5 != null && !apkMd5.toUpperCase().equals(updateBean.md5)) {
            return false;
        }
        return apkMd5.equals(getInstalledSignatureMd5());
    }

    private static String getInstalledSignatureMd5() {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signer is compared; any failure yields an empty string, which cannot
            // match the non-empty digest required before it.
            return digestHex(info.signatures[0].toByteArray(), "MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getApkSignatureMd5(String filePath) {
        String signatureMd5 = "";
        PackageManager pm = context.getPackageManager();
        // Returns null when the file cannot be parsed as a package, which leaves the result empty.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (packageInfo != null) {

            ApplicationInfo appInfo = packageInfo.applicationInfo;

            try {

                // Any exception here, for example a missing signatures array, is logged and leaves
                // the result empty.
                signatureMd5 = digestHex(packageInfo.signatures[0].toByteArray(), "MD5");

                Log.d("log apk", "apk文件签名信息:" + signatureMd5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return signatureMd5;
    }

    /**
     * Formats the digest as two-digit lowercase hex bytes joined by colons; bytes 0x0A and 0xFF
     * give "0a:ff", and a 16-byte MD5 gives 47 characters.
     */
    private static String digestHex(byte[] byteArray, String algorithmName)
            throws java.security.NoSuchAlgorithmException {
        java.security.MessageDigest alg = java.security.MessageDigest.getInstance(algorithmName);
        alg.update(byteArray);
        byte[] digest = alg.digest();
        String digestHex = "";
        for (int i = 0; i < digest.length; i++) {
            if (i != 0) {
                digestHex += ":";
            }
            // Masking turns a signed byte such as -10 into 246, so toHexString yields "f6" rather
            // than "fffffff6".
            int b = digest[i] & 0xff;
            String hex = java.lang.Integer.toHexString(b);
            // Pads single digits so every byte takes two characters, e.g. 10 becomes "0a".
            if (hex.length() == 1) {
                digestHex += "0";
            }
            digestHex += hex;
        }
        return digestHex;
    }

    /**
     * 取消更新
     */
    public static void cancelUpDate() {
        // Acts only on a running task; the flag makes the read loop stop at its next chunk, and
        // the dialog is closed right away.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
            cancelDownload = true;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private static boolean manualCheck = false;

    /**
     * Returns -1 when the package lookup fails.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verCode;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    private static String getVersionName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verName;
    }

    private static void showUpdateDialog() {

        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        // The local part reads as version name, a dot, then the trimmed last digits of the version
        // code.
        sb.append(localVersionName).append(".").append(formatVersionPart(localVersionCode));
        sb.append(", 发现新版本:");
        sb.append(updateBean.versionname).append("\n");
        sb.append("更新内容：\n");

        // Notes separated by ';' are listed one per line; otherwise the whole text goes on one
        // line.
        if (updateBean.versioninfo.contains(";")) {
            String[] infos = updateBean.versioninfo.split(";");
            for (String info : infos) {
                sb.append(info).append("\n");
            }
        } else {
            sb.append(updateBean.versioninfo).append("\n");
        }

        sb.append("是否更新?");

        // Not cancelable, so the user must pick one of the two buttons.
        AlertDialog alert = new AlertDialog.Builder(context).setTitle(context.getString(R.string.tips))
                .setMessage(sb.toString())
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // 更新
                        checkAndDownload(updateBean.url);
                    }
                })
                .setNegativeButton(context.getString(R.string.str_update_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 稍后更新
                        dialog.dismiss();
                        // For a forced update, declining marks the app as exiting, finishes the
                        // Launcher and ends the process.
                        if (updateBean.force == 1) {
                            MyApplication.getInstance().setExit(true);
                            ((Launcher) context).finish();
                            System.exit(0);
                        }
                    }
                }).create();// 创建

        // 显示对话框
        alert.show();
    }

    /**
     * Keeps the last three digits and strips leading zeros: 20105 gives "105", 1007 gives "7", and
     * 1000 or 0 gives an empty string.
     */
    private static String formatVersionPart(int ver){
        String verStr = String.valueOf(ver);
        verStr = verStr.substring(Math.max(0, verStr.length() - 3));
        while(verStr.startsWith("0")){
            verStr = verStr.substring(1);
        }
        return verStr;
    }


    /**
     * Must run before appUpdate, because every other method reads the fields set here.
     */
    public static void init(Context contexts, CheckUpdateBean update, boolean isManualCheck) {
        manualCheck = isManualCheck;

        context = contexts;
        // 本地APP的版本
        localVersionCode = getVerCode(context);
        localVersionName = getVersionName(context);

        // 获取服务器的版本号
        updateBean = update;

        apkFileName = "AppUpdate.apk";

        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        @SuppressWarnings("unused")
        File sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录

        }
        File file = FileUtil.getCacheDir("apk");
        boolean success = true;
        // mkdir creates only the final directory; if it fails, apkFilePath keeps its earlier
        // value, which may be null.
        if (file != null && !file.exists()) {
            success = file.mkdir();
        }
        if (file != null && success) {
            apkFilePath = new File(file, apkFileName).getAbsolutePath();
        }

    }

    /**
     * 下载的异步操作
     */
    static private class DownloadFileAsyncTask extends AsyncTask<String, Integer, String> {
        private int tempv;

        @Override
        protected String doInBackground(String... params) {

            InputStream input = null;
            FileOutputStream output = null;
            try {
                URL url = new URL(params[0]);

                URLConnection conn = url.openConnection();
                // Asks for an uncompressed body so the reported length matches the bytes read,
                // which the percentage needs.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                // This is -1 when the server sends no length, which makes the percentages
                // negative; a length of 0 makes the division throw, and the catch turns that into
                // "error".
                int contextLength = conn.getContentLength();
                // download the file
                input = new BufferedInputStream(conn.getInputStream());//连接到位置网络资源，有文件大小，并且尚未读取任何数据。

                File file = new File(apkFilePath);
                if (!file.exists()) {
                    file.createNewFile();

                }
                String file_path = apkFilePath;

                // Opening the stream truncates any earlier cached APK, so a stale file is
                // overwritten.
                output = new FileOutputStream(file_path);
                byte data[] = new byte[1024];
                long total = 0;
                int count = 0;
                while ((count = input.read(data)) != -1) {

                    // Checked before writing, so the chunk just read is dropped; a cancelled task
                    // gets onCancelled instead of onPostExecute, so nothing is installed.
                    if(cancelDownload){ //判断是否已经取消了.
                        cancel(true);
                        break;
                    }
                    total += count;
                    // Computed in long so total*100 cannot overflow on large files; 512000 of
                    // 1024000 bytes gives 50.
                    int temp = (int) ((total * 100) / contextLength);
                    // 更新进度
                    publishProgress(temp);

                    output.write(data, 0, count);
                }
                //刷新是为了避免残留的字节存在临时缓冲区中。
                output.flush();
                output.close();
                input.close();
                return "ok";


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Reached only after an exception, which onPostExecute treats as a failed download.
            return "error";

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // showProgress starts true and nothing in this class changes it.
            if (showProgress) {
                // 判断是 ok 还是 error, 在 线程完成后执行
                if ("ok".equals(result) && isVerifiedApk(apkFilePath)) {
                    // 下载完成的时候, 安装该apk
                    installApk(new File(apkFilePath));
                } else {
                    // 下载失败
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }

                // 结束掉进度条对话框
                progressDialog.dismiss();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 进度条, 创建一个ProgressDialog,默认样式就是水平进度条；
            cancelDownload = false;
            if (showProgress) {
                showProgressDialog();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (showProgress) {
                // tempv is never assigned here and stays 0, so only a progress value of 0 is
                // skipped.
                if (values[0] != tempv) {
                    progressDialog.setProgress(values[0]);
                }

            }
        }

    }

    private static boolean showProgress = true;

    /**
     *
     * 使用自定义样式和属性 显示一个水平进度条对话框
     */
    private static void showProgressDialog() {
        // A new dialog is made for each download and kept in the static field so installApk and
        // cancelUpDate can dismiss it.
        progressDialog = new ProgressDialog(context);
        // The dialog is set non-cancelable below, so back presses and outside touches do not reach
        // this listener.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 点击取消的时候要停止下载
                if (downloadTask != null && !downloadTask.isCancelled()) {
                    downloadTask.cancel(true);
                    cancelDownload = true;
                }
            }
        });
        // 设置进度条对话框的相关属性
        progressDialog.setTitle(context.getString(R.string.str_update_downloading));
        progressDialog.setCancelable(false);
        // Matches the 0 to 100 percentages the download publishes.
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
        progressDialog.setMessage(context.getString(R.string.str_wait));
        // 设置为水平样式
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

    }

}
