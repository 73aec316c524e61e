/*
 * Runs the app's self-update: it asks the server for the latest version, stores the reply in
 * UpgradePreference, downloads the APK into the upgrade directory, checks its MD5 against the
 * stored hash, and then shows a dialog whose button opens the system installer. One shared
 * instance tracks progress in the step field. That field blocks a new check while one is
 * configuring or downloading, and it gates the download callbacks. setContent supplies the Context
 * used for toasts, the dialog and the installer, and it creates the downloader that
 * startDownloadApk uses. Download progress and completion go out as local broadcasts.
 */
package com.alvovex.treasureseeker.model.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.app.ResultCheckUpdateParams;
import com.alvovex.treasureseeker.logic.image.MD5;
import com.alvovex.treasureseeker.model.downloader.FileHttpDownloader;
import com.alvovex.treasureseeker.model.downloader.IFileDownloadListener;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.app.CheckUpdateParams;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;
import com.alvovex.treasureseeker.util.CommonUtil;
import com.alvovex.treasureseeker.util.LogUtil;

import java.io.File;
import java.lang.reflect.Field;

public class UpgradeManager {
    private static final String logTag = UpgradeManager.class.getSimpleName();
    /**
     * Values of step. STEP_DOWNLOAD_ERROR lasts only a moment, because changeStep may start a
     * retry as soon as it is set.
     */
    public static final int STEP_NONE = 0;
    public static final int STEP_CONFIG = 1;
    public static final int STEP_DOWNLOADING = 2;
    public static final int STEP_INSTALL = 3;
    public static final int STEP_DOWNLOAD_ERROR = 4;

    /**
     * Check types for getUpdateInfo. Only CHECK_UPGRADE_MENUAL counts as manual, which turns on
     * the status toasts and skips the prompt-count limit in showUpdateDialog.
     */
    public static final int CHECK_UPGRADE_AUTH = 1;
    public static final int CHECK_UPGRADE_MENUAL = 2;
    private static UpgradeManager instance = null;
    private FileHttpDownloader downloader = null;
    private AlertDialog upgradeDialog;
    private Context context = null;
    private int step = STEP_NONE;
    private boolean manualCheck = false;
    /**
     * Set to 0 for each new check and raised by one on each download exception. changeStep retries
     * only while it is below 2, so the first failure (count 1) retries and the second (count 2)
     * stops: two download attempts in all.
     */
    private int retryCount = 0;

    /**
     * A no-argument Handler binds to the looper of the thread that first calls getInstance. It
     * delays the retry after a download error.
     */
    private Handler handler = null;

    private UpgradeManager() {
        handler = new Handler();
    }

    /**
     * Copies the server reply into preferences. Each setValue commits on its own.
     */
    private void saveUpdateInfo(ResultCheckUpdateParams params){
        UpgradePreference.getInstance().setValue(UpgradePreference.NEW_VERSION_NAME, params.versionname);
        UpgradePreference.getInstance().setValue(UpgradePreference.NEW_VERSION_CODE, params.versioncode);
        UpgradePreference.getInstance().setValue(UpgradePreference.NEW_VERSION_DESC,params.versioninfo);
        UpgradePreference.getInstance().setValue(UpgradePreference.NEW_VERSION_FORCE,params.force);
        UpgradePreference.getInstance().setValue(UpgradePreference.NEW_VERSION_URL, params.url);
        UpgradePreference.getInstance().setValue(UpgradePreference.NEW_VERSION_MD5, params.md5);
    }

    /**
     * Deletes the file if it exists. An empty or null path is skipped, and exceptions are logged,
     * not thrown.
     */
    private void removeUnusableFile(String apath){
        if(!TextUtils.isEmpty(apath)){
            try {
                File oldFile = new File(apath);
                if(oldFile.exists()){
                    oldFile.delete();
                }
            }
            catch (Exception e){
                LogUtil.e(logTag, "removeUnusableFile exception" + e.getMessage());
            }
        }
    }

    /**
     * Hashes the APK at getApkPath and compares the result, ignoring case, with the stored MD5. An
     * empty or null hash from MD5.md5ForFile gives false.
     */
    public boolean checkAPK(){
        boolean success = false;
        String filepath = getApkPath();
        String md5 = MD5.md5ForFile(filepath);
        if(!TextUtils.isEmpty(md5)){
            String smd5 = UpgradePreference.getInstance().getValue(UpgradePreference.NEW_VERSION_MD5, "");
            if(md5.equalsIgnoreCase(smd5) ){
                success = true;
            }
            else{
                LogUtil.e(logTag, "checkAPK.file. md5=" + md5 +",smd5=" + smd5);
            }
        }

        return success;
    }

    public void checkUpgradeInfo(){
        getUpdateInfo(CHECK_UPGRADE_AUTH);
    }

    /**
     * The manual flag is set before the guard. A call made while a check or download is running
     * therefore starts no new request, but it still changes which toasts the running flow shows.
     */
    public void getUpdateInfo(int type){
        manualCheck = (type == CHECK_UPGRADE_MENUAL);
        if ((step != STEP_CONFIG) && (step != STEP_DOWNLOADING)) {
            changeStep(STEP_CONFIG);
            retryCount = 0;
            checkUpdateFromServer();
        }
    }

    /**
     * isManual is only logged. If a download is running, the step is set again and nothing new
     * starts. With an empty stored URL, nothing happens and step stays as it was.
     */
    private void startDownloadApk(boolean isManual){
        LogUtil.i(logTag, "startDownloadApk.isManual=" + isManual);

        if(step == STEP_DOWNLOADING){
            LogUtil.i(logTag, "startDownloadApk.file is loading.");
            changeStep(STEP_DOWNLOADING);
            return;
        }

        String downloadUrl = UpgradePreference.getInstance().getValue(UpgradePreference.NEW_VERSION_URL, "");
        if ((!TextUtils.isEmpty(downloadUrl))) {
            changeStep(STEP_DOWNLOADING);
            String filepath = getApkPath();
            downloader.setOutputFilePath(filepath, true);
            downloader.startDownload(UpgradePreference.getInstance().getValue(UpgradePreference.NEW_VERSION_URL, ""), 0);
        }
    }

    /**
     * Only the last path segment of the stored version name is kept, so "a/b/1.2" gives
     * "treasure_upgrade_1.2.apk". An empty name gives "treasure_upgrade_.apk".
     */
    private String getApkPath(){
        String versionName = UpgradePreference.getInstance().getValue(UpgradePreference.NEW_VERSION_NAME, "");
        versionName = new File(versionName).getName();
        return CommonUtil.getUpgradeDir() + File.separator + "treasure_upgrade_" + versionName + ".apk";
    }

    /**
     * Sends the installed version code. The callback treats a null result as no update, code 0 as
     * a usable reply, and any other code as an error whose desc is shown.
     */
    private void checkUpdateFromServer(){
        if(manualCheck){
            Launcher.getInstance().showToast(context.getString(R.string.upgrade_check_new));
        }
        CheckUpdateParams updateParams = new CheckUpdateParams();
        updateParams.versioncode = CommonUtil.getVersionCode();
        ActiveBizManager.getInstance().getCommon(updateParams, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                if(result == null){
                    changeStep(STEP_NONE);
                    if(manualCheck){
                        Launcher.getInstance().showToast(context.getString(R.string.upgrade_new_already));
                    }
                }
                else{
                    final ResultCheckUpdateParams rsltCheckUpdateParams = (ResultCheckUpdateParams) result;
                    if(rsltCheckUpdateParams.code == 0) {
                        // Taken before the new reply is saved, so this path points to the file for
                        // the version stored earlier.
                        String oldApkPath = getApkPath();
                        // An empty url or md5 means no newer version. All stored info is wiped,
                        // including the notify counter, and the old APK is deleted.
                        if(TextUtils.isEmpty(rsltCheckUpdateParams.url) || TextUtils.isEmpty(rsltCheckUpdateParams.md5)){
                            if(manualCheck){
                                Launcher.getInstance().showToast("已是最新版本");
                            }
                            LogUtil.i(logTag, "getUpdateInfo.onSuccess no new version");
                            changeStep(STEP_NONE);

                            UpgradePreference.getInstance().clear();
                            removeUnusableFile(oldApkPath);
                            return;
                        }

                        // These values come from the previous check and are compared with the
                        // fresh reply.
                        String smd5 = UpgradePreference.getInstance().getValue(UpgradePreference.NEW_VERSION_MD5, "");
                        int svcode = UpgradePreference.getInstance().getValue(UpgradePreference.NEW_VERSION_CODE, 0);
                        File apkfile = new File(oldApkPath);
                        if(apkfile.exists()){
                            // The existing file is reused, with no download, only if the version
                            // code matches, the file's hash matches the stored MD5, and the stored
                            // MD5 equals the server's. Showing the dialog is posted through
                            // runOnUiThread, which needs context to be an Activity.
                            if(rsltCheckUpdateParams.versioncode == svcode && checkAPK() && TextUtils.equals(smd5,rsltCheckUpdateParams.md5)){
                                changeStep(STEP_INSTALL);
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveUpdateInfo(rsltCheckUpdateParams);
                                        showUpdateDialog();
                                    }
                                });
                                return;
                            }
                            else{
                                // A stale or corrupt file is removed so the download below writes
                                // a fresh copy.
                                apkfile.delete();
                            }
                        }

                        // A different MD5 means a new build, so clearing resets the notify
                        // counter. For the same build the counter is kept, so the prompt limit
                        // still applies.
                        if(!TextUtils.equals(smd5,rsltCheckUpdateParams.md5)){
                            UpgradePreference.getInstance().clear();
                        }
                        saveUpdateInfo(rsltCheckUpdateParams);
                        startDownloadApk(manualCheck);
                    } else {
                        changeStep(STEP_NONE);
                        Launcher.getInstance().showToast(rsltCheckUpdateParams.desc);
                    }
                }
            }
        }, ResultCheckUpdateParams.class);

    }

    /**
     * The retry runs at once, inside this call, and startDownloadApk then moves step back to
     * STEP_DOWNLOADING. With no retry left, step stays at STEP_DOWNLOAD_ERROR, which lets
     * getUpdateInfo start over. The return value is always false.
     */
    private boolean changeStep(int step){
        LogUtil.i(logTag, "changeStep,step=" + step);
        this.step = step;
        if (step == STEP_DOWNLOAD_ERROR) {
            if(retryCount < 2){
                LogUtil.i(logTag, "changeStep,retry download tim = " + retryCount);
                startDownloadApk(false);
            }
        }
        return false;
    }

    /**
     * Opens the downloaded file with ACTION_VIEW and the APK MIME type. NEW_TASK lets this start
     * from a context that is not an Activity. A missing file or a failed launch is only logged.
     */
    public void installAPK(){
        String filepath = getApkPath();
        try{
            File file = new File(filepath);
            if(!file.exists()){
                LogUtil.e(logTag, "installAPK() upgrade apk is not exsit");
            }
            else {
                LogUtil.e("installAPK", "start install new apk");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }
        catch (Exception e){
            LogUtil.e(logTag, "installAPK() Exception: " + e);
        }
    }

    /**
     * Returns early if the dialog is already on screen. For an optional update from an automatic
     * check, the prompt is shown at most NEW_NOTIFY_MAX_TIMES times: stored counts 0, 1 and 2 are
     * shown and raised to 1, 2 and 3, and at 3 it returns without showing.
     */
    private void showUpdateDialog(){
        if(upgradeDialog != null && upgradeDialog.isShowing())
        {
            LogUtil.i(logTag, "mUpdateDialog isShow already!");
            return;
        }
        final int force = UpgradePreference.getInstance().getValue(UpgradePreference.NEW_VERSION_FORCE,0);
        if(!manualCheck && force == 0){
            int times = UpgradePreference.getInstance().getValue(UpgradePreference.NEW_NOTIFY_TIMES, 0);
            if(times < UpgradePreference.NEW_NOTIFY_MAX_TIMES){
                UpgradePreference.getInstance().setValue(UpgradePreference.NEW_NOTIFY_TIMES, ++times);
            }
            else{
                return;
            }
        }
        AlertDialog.Builder builder = null;
        String desc = UpgradePreference.getInstance().getValue(UpgradePreference.NEW_VERSION_DESC, "");
        builder = new AlertDialog.Builder(context)
                .setTitle(R.string.upgrade_dialog_title)
                .setMessage(desc)
                .setPositiveButton(R.string.upgrade_dialog_btn_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For a forced update, clear the dialog's internal "mShowing" flag so it is not dismissed by the click
                        try{
                            // The field is looked up one class above the dialog's runtime class.
                            // If the lookup fails, the exception is only printed and the install
                            // still starts.
                            Field field = upgradeDialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(upgradeDialog, force == 0);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        UpgradeManager.getInstance().installAPK();
                    }
                });
        // Only an optional update gets a cancel button.
        if(force == 0){
            builder.setNegativeButton(R.string.upgrade_dialog_btn_cancel, null);
        }
        // Returning true consumes the key. The search key is always swallowed, and back is
        // swallowed only for a forced update.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_SEARCH
                        || ((keyCode == KeyEvent.KEYCODE_BACK
                        && force == 1)));
            }
        });
        upgradeDialog = builder.create();
        // Non-cancelable also stops back-press and outside-touch dismissal of a forced prompt.
        if(force == 1){
            upgradeDialog.setCancelable(false);
        }

        upgradeDialog.show();
    }

    /**
     * Sent after a finished download and after a failed one for the current URL. It carries no
     * extras, so receivers cannot tell success from failure.
     */
    private void broadcastUpgradeFinish(){
        Intent pintent = new Intent();
        pintent.setAction("upgrade_finish");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(pintent);
    }

    /**
     * Only finish, exception and progress act. The other callbacks are left empty.
     */
    private IFileDownloadListener downloadListener = new IFileDownloadListener() {
        @Override
        public void onDownloadFilePause(String url, byte[] bytes) {
        }
        @Override
        public void onDownloadFileCancel(String url) {
        }

        @Override
        public void onDownloadFileFinish(String url, byte[] bytes) {
            // Sent before the URL and step check, so a stale download also triggers it.
            broadcastUpgradeFinish();
            LogUtil.i(logTag, "onDownloadFileFinish.changeStep, mCurstep: " + step);
            // Finishes for another URL, or after step has moved on, are ignored.
            if(isCurrentDownloadUrl(url) && step == STEP_DOWNLOADING){
                if(checkAPK()){
                    // Showing the dialog is moved to the UI thread, which again needs context to
                    // be an Activity.
                    changeStep(STEP_INSTALL);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog();
                        }
                    });
                }
                else{
                    // A hash mismatch is treated as no update. Stored info is wiped and the file
                    // is deleted, with no retry.
                    LogUtil.i(logTag, "onDownloadFileFinish. MD5 check failed");
                    if(manualCheck){
                        Launcher.getInstance().showToast(context.getString(R.string.upgrade_new_already));
                    }
                    changeStep(STEP_NONE);
                    String path = getApkPath();
                    UpgradePreference.getInstance().clear();
                    removeUnusableFile(path);
                }
            }
        }

        @Override
        public void onDownloadFileException(String url, byte[] ba, int errCode, String errMsg) {
            if (isCurrentDownloadUrl(url)){
                broadcastUpgradeFinish();
                LogUtil.e(logTag, "onDownloadFileException.url=" + url + ",ecode=" + errCode + ",estr=" + errMsg);
                // The count rises before the delayed post. The error step, and any retry, runs 500
                // ms later on the handler's thread.
                retryCount ++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeStep(STEP_DOWNLOAD_ERROR);
                    }
                },500);
            }
        }

        @Override
        public void onSaveFileCacheData(String url, byte[] bytes) {
        }

        @Override
        public void onDownloadFileUseTime(String url, long l) {
        }

        @Override
        public void onDownloadStateChange(String s, int i) {
        }

        @Override
        public void onDownloadFileTimeStart(String url, long l) {
        }

        @Override
        public void onDownloadFileTimeFinish(String url, long l) {
        }

        @Override
        public void onDownloadFileSpeed(String s, int i, long l, long l1) {
        }

        @Override
        public void onProgressUpdate(String url, int totalsize, int dealsize) {
            LogUtil.i(logTag, "onProgressUpdate.url=" + url +",totalsize=" + totalsize +",dealsize=" + dealsize);
            if(isCurrentDownloadUrl(url)){
                if(step == STEP_DOWNLOADING){
                    // For example, dealsize 512 of totalsize 2048 gives 0.25 × 100 = 25. A zero
                    // total gives 0 instead of dividing. The int cast below drops any fraction.
                    float progress = (totalsize != 0 ? (float) dealsize/totalsize : 0)* 100;

                    LogUtil.d(logTag, "upgrade progress: " + progress);

                    broadcastProgress((int) progress);
                }
            }
        }
    };

    /**
     * Local broadcast "upgrade_progress" with the int percentage in the "progress" extra.
     */
    private void broadcastProgress(int progress) {
        Intent pintent = new Intent();
        pintent.setAction("upgrade_progress");
        pintent.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(pintent);
    }

    /**
     * An empty or null url never matches, even if nothing is stored.
     */
    private boolean isCurrentDownloadUrl(String url){
        String surl = UpgradePreference.getInstance().getValue(UpgradePreference.NEW_VERSION_URL, "");
        return !TextUtils.isEmpty(url) && url.equals(surl);
    }

    /**
     * Lazily created, and synchronized so that only one instance is ever made.
     */
    public static synchronized UpgradeManager getInstance()
    {
        if(instance == null)
        {
            instance = new UpgradeManager();
        }
        return instance;
    }


    /**
     * The context is replaced on every call. The downloader is created only on the first call, so
     * it keeps the first context it was given.
     */
    public void setContent(Context context){
        this.context = context;
        if (downloader == null){
            downloader = new FileHttpDownloader(downloadListener, this.context);
        }
    }
}
