/*
 * Downloads an HTTP body through a thread pool and streams it to a listener, into memory, into an
 * appending file, or both. startDownload queues a task, with this object passed as its listener
 * and an optional Range header for resuming; onReceiveResponseData then runs a read loop that
 * reports progress about once a second, hands over data every 320 KB, and ends in finish, pause,
 * cancel or failure callbacks. The shared state field lets destory end the loop, and
 * provideDataMode decides where bytes go. For file output, setOutputFilePath must run before
 * startDownload so the file stream is open.
 */
package com.alvovex.treasureseeker.model.downloader;

import android.content.Context;

import com.alvovex.treasureseeker.model.httputil.HttpTask;
import com.alvovex.treasureseeker.model.httputil.HttpTaskListener;
import com.alvovex.treasureseeker.model.httputil.HttpThreadPoolController;
import com.alvovex.treasureseeker.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * 文件下载
 */
public class FileHttpDownloader implements HttpTaskListener {
    private final String logTag = "FileHttpEngine";

    private IFileDownloadListener listener = null;
    private HttpThreadPoolController threadPool = null;
    private Context context = null;
    /**
     * Starts at -1; startDownload sets 0 and destory resets -1, which ends a running read loop;
     * volatile makes these writes visible to a loop on another thread.
     */
    private volatile int state = -1;

    //数据提供模式：1 保存至内存返回，16 写入文件
    private int provideDataMode;
    public static final int STATE_DOWNLOADING = 0;
    public static final int STATE_PAUSE = 1;
    public static final int STATE_DOWNLOAD_FAILED = 2;
    public static final int STATE_COMPLE = 3;

    private static int defaultDataMode = 1;
    /**
     * 327680 bytes between hand-offs; in memory mode the buffer grows to at most this plus one
     * 20480-byte read before being handed over and reset.
     */
    private static int saveChunkSize = 320 * 1024;

    private String outputFilePath;

    /**
     * The file target for mode 0x10, opened for append by setOutputFilePath; inside
     * onReceiveResponseData a local ByteArrayOutputStream shadows this name, so file writes there
     * go through this.outputStream.
     */
    private FileOutputStream outputStream;

    public FileHttpDownloader(IFileDownloadListener aListener, Context context) {
        listener = aListener;

        threadPool = new HttpThreadPoolController(context, 1);

        provideDataMode = 1;

        this.context = context;
    }

    /**
     * Order matters: state -1 stops a running read loop, and nulling the listener keeps any
     * further callbacks from firing.
     */
    public void destory() {
        if (threadPool != null) {
            threadPool.destory();
            threadPool = null;
        }
        state = -1;
        listener = null;
        closeOutputStream();
    }

    private void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
            outputStream = null;
        }
    }

    public int getProvideDataMode() {
        return provideDataMode;
    }

    public String getSaveFilePath() {
        return outputFilePath;// save filename
    }

    public int getState() {
        return state;
    }

    @Override
    public void onDealHttpError(int iMethod, HashMap<String,Integer> aHeadContents,
                                int errorState, String errorMessage, HttpTask task) {
        LogUtil.v(logTag, "onDealHttpError:" + iMethod);
        // Errors reach the listener only for method 1, with null data plus the given error state
        // and message.
        if (iMethod == 1) {
            if (listener != null) {
                listener.onDownloadFileException(task.url, null, errorState,
                        errorMessage);
            }
        }
    }

    /**
     * Sums content lengths over every response handled and is only logged; an unknown length of -1
     * subtracts one.
     */
    int totalReceived = 0;

    @Override
    public void onReceiveResponseData(int iMethod, HashMap<String,Integer> aHeadContents,
                                      HttpResponse aResponseContents, HttpTask task) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        boolean bHasException = false;
        byte[] receivedData = null;
        long beginTime = 0l;
        int saveDataNum = 0;

        HttpEntity entity = aResponseContents.getEntity();
        byte[] buffer = new byte[4096 * 5];

        // An unknown length (-1) means reading until the stream ends.
        int totalLen = (int) entity.getContentLength();
        totalReceived += totalLen;
        int receiveLen = 0;
        int tmpLen = 0;

        LogUtil.d(logTag, "totalLen = " + totalLen + " total:" + totalReceived);

        LogUtil.d(logTag, "totalLen:" + totalLen + " url:" + task.url);

        // A task stopped before reading starts produces no callbacks at all, since everything
        // below sits inside this check.
        if (!task.bNeedStop) {
            try {
                inputStream = entity.getContent();
                outputStream = new ByteArrayOutputStream();

                if (iMethod == 1) {
                    LogUtil.v(logTag, "----------state loading");
                    if (listener != null) {
                        beginTime = System.currentTimeMillis();
                        listener.onDownloadFileTimeStart(task.url,
                                beginTime);
                    }
                }
                // Starting at 0 makes the first read send a progress update immediately; a final
                // update follows the loop regardless of the throttle.
                long lastTime = 0;

                // Exits once totalLen bytes are read, at the end of a stream of unknown length, or
                // when destory sets state to -1; an early end of stream fails the download.
                while ((totalLen < 0 || receiveLen < totalLen) && state >= 0) {

                    // read data from server
                    int readLen = inputStream.read(buffer);
                    if (readLen == -1) {
                        if (totalLen < 0) {
                            break;
                        }
                        throw new IOException("stream ended at " + receiveLen + " of " + totalLen);
                    }
                    task.bHasReceiveData = true;
                    receiveLen += readLen;
                    // receiveLen counts the whole response, tmpLen only bytes since the start or
                    // the last hand-off or pause; tmpLen feeds the speed reports.
                    tmpLen += readLen;

                    // Mode bits are independent: 16 writes only the file, 1 only memory, 17 both.
                    if ((provideDataMode & 0x10) > 0) {
                        // With no file opened this field is null, the write throws, and the
                        // download ends in the failure path.
                        this.outputStream.write(buffer, 0, readLen);
                    }

                    if ((provideDataMode & 1) > 0) {
                        outputStream.write(buffer, 0, readLen);
                    }

                    if (iMethod != 1) {
                        continue;
                    }

                    if (listener != null) {
                        if ((System.currentTimeMillis() - lastTime) > 1000) {
                            listener.onProgressUpdate(task.url,
                                    totalLen, receiveLen);
                            lastTime = System.currentTimeMillis();
                        }
                    }

                    // Stop requests are checked only after a read and only for method 1; pause is
                    // reported here, while a plain stop is reported as a cancel after the loop.
                    if (task.bNeedStop) {
                        if (task.bNeedStopCauseByPause) {
                            LogUtil.v(logTag, "----------state pause");
                            // Speed and time cover the bytes since the last hand-off; state
                            // becomes PAUSE only while a listener is attached, and the listener
                            // gets the buffered bytes in memory mode or null in file-only mode.
                            if (listener != null) {
                                long endTime = System.currentTimeMillis();
                                listener.onDownloadFileSpeed(task.url,
                                        tmpLen, beginTime, endTime);
                                listener.onDownloadFileUseTime(task.url,
                                        (endTime - beginTime));
                                beginTime = System.currentTimeMillis();
                                listener.onDownloadStateChange(task.url,
                                        STATE_PAUSE);
                                state = STATE_PAUSE;
                                if ((provideDataMode & 1) > 0) {
                                    listener.onDownloadFilePause(task.url,
                                            outputStream.toByteArray());

                                } else if ((provideDataMode & 0x10) > 0) {
                                    listener.onDownloadFilePause(task.url,
                                            null);

                                }
                            }
                            if ((provideDataMode & 1) > 0) {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                                outputStream = new ByteArrayOutputStream();
                            }
                            tmpLen = 0;
                        }
                        break;
                    }

                    // 更新缓存下来的数据
                    if (tmpLen < saveChunkSize) {
                        continue;
                    }

                    // Example: with full 20480-byte reads, the 16th read brings tmpLen to 327680;
                    // that chunk goes out through onDownloadFilePause, or null when the memory bit
                    // is off, and the file stream is flushed.
                    if (listener != null) {
                        long endTime = System.currentTimeMillis();
                        listener.onDownloadFileSpeed(task.url, tmpLen,
                                beginTime, endTime);
                        listener.onDownloadFileUseTime(task.url,
                                (endTime - beginTime));
                        beginTime = System.currentTimeMillis();
                        if ((provideDataMode & 1) > 0) {
                            listener.onDownloadFilePause(task.url,
                                    outputStream.toByteArray());
                        } else {
                            listener.onDownloadFilePause(task.url, null);
                        }

                    }
                    if ((provideDataMode & 0x10) > 0) {
                        this.outputStream.flush();
                    }
                    if ((provideDataMode & 1) > 0) {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        // The memory buffer restarts at each hand-off, so once a body passes 320
                        // KB it never holds the whole body.
                        outputStream = new ByteArrayOutputStream();
                    }
                    LogUtil.v(logTag, "savecache receiveLen:" + receiveLen + " num:" + (saveDataNum++) + " cacheLen:" + tmpLen);
                    tmpLen = 0;
                }

                if (iMethod == 1) {
                    if (listener != null) {
                        listener.onProgressUpdate(task.url, totalLen,
                                receiveLen);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(logTag, "Exception " + e.toString());
                // Any exception lands here, including an early end of stream; FAILED is recorded
                // only while a listener is attached.
                bHasException = true;
                LogUtil.v(logTag, "----------state fail");
                if (listener != null) {
                    listener.onDownloadStateChange(task.url,
                            STATE_DOWNLOAD_FAILED);
                    state = STATE_DOWNLOAD_FAILED;
                }

                if (iMethod == 1) {
                    if (listener != null) {
                        long endTime = System.currentTimeMillis();
                        // Speed is reported only if bytes arrived since the last hand-off; the
                        // exception callback carries null data, code 0 and an empty message.
                        if (tmpLen > 0) {
                            listener.onDownloadFileSpeed(task.url,
                                    tmpLen, beginTime, endTime);
                        }
                        listener.onDownloadFileUseTime(task.url,
                                endTime - beginTime);
                        beginTime = System.currentTimeMillis();
                        listener.onDownloadFileException(task.url, null, 0, "");
                    }
                }
            } finally {
                try {
                    if (inputStream != null && !task.bNeedStop) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        // The buffer is read before the close and the local is then nulled, so
                        // later code uses receivedData.
                        receivedData = outputStream.toByteArray();
                        outputStream.close();
                        outputStream = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A pause was already reported inside the loop, a stop without pause becomes a cancel,
            // and a run with no exception becomes a finish.
            if (iMethod == 1) {
                if (task.bNeedStop) {
                    if (task.bNeedStopCauseByPause) {

                    } else {
                        if (listener != null) {
                            listener.onDownloadFileCancel(task.url);
                        }
                    }
                } else if (!bHasException) {
                    // A loop ended by destory also reaches here without an exception, but the
                    // listener is null by then, so nothing is reported.
                    LogUtil.v(logTag, "----------state finish");
                    if (listener != null) {
                        long endTime = System.currentTimeMillis();
                        listener.onDownloadFileTimeFinish(task.url,
                                endTime);
                        listener.onDownloadFileUseTime(task.url,
                                (endTime - beginTime));
                        listener.onDownloadFileSpeed(task.url, tmpLen,beginTime, endTime);
                        try {
                            // File mode finishes with null data, then closes the file stream while
                            // its field stays set; memory mode delivers only the tail since the
                            // last hand-off, e.g. a 1,000,000-byte body read in full buffers hands
                            // over three 327680-byte chunks and finishes with 16960 bytes.
                            if ((provideDataMode & 0x10) > 0) {
                                listener.onDownloadFileFinish(task.url, null);
                                this.outputStream.close();
                            } else if (receivedData != null) {
                                listener.onDownloadFileFinish(task.url, receivedData);

                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                        }
                        listener.onDownloadStateChange(task.url, STATE_COMPLE);
                        state = STATE_COMPLE;
                    }
                }
            }
        }
    }

    /**
     * A non-null path forces file-only mode 16, dropping any memory bit; a null path only clears
     * the stored path and leaves mode and stream unchanged.
     */
    public void setOutputFilePath(String outputFilePath, boolean forceRedownload) {
        this.outputFilePath = outputFilePath;

        LogUtil.v(logTag, "----------state loading" + this.outputFilePath);
        if (this.outputFilePath != null) {
            provideDataMode = 16;
            File fileSave = new File(this.outputFilePath);
            try {
                // forceRedownload deletes the old file so the append stream starts empty;
                // otherwise new bytes go after the existing content, which pairs with a nonzero
                // start index in startDownload.
                if (forceRedownload && fileSave != null && fileSave.exists()) {
                    fileSave.delete();
                }
                if (fileSave != null && !fileSave.exists()) {
                    fileSave.createNewFile();
                    chmodCachePath(outputFilePath);
                }
            } catch (Exception e) {
                LogUtil.e(logTag, "setOutputFilePath.create or delete exception=" + e.getMessage());
            }
            ReflectUtils.setFilePermissions(outputFilePath, 420); // '\644'
            // Any earlier file stream is closed before being replaced; if opening fails the field
            // stays null.
            closeOutputStream();
            try {
                outputStream = new FileOutputStream(fileSave, true);
            } catch (FileNotFoundException e) {
                LogUtil.e(logTag, "setOutputFilePath.new file outputstream exception=" + e.getMessage());
            }

        }

    }

    /**
     * Acts only on paths under the app cache directory, running chmod 775 on each growing prefix
     * of the relative path, so each directory below the cache root and the file itself are
     * changed; e.g. cache/a/b.bin gives cache/a, then cache/a/b.bin. Failures are printed and
     * ignored.
     */
    private void chmodCachePath(String outputFilePath) {
        String cacheDir = null;
        String cacheDirTmp = null;
        String[] pathElement = null;
        try {
            cacheDir = context.getCacheDir().getAbsolutePath()+ File.separator;
            if(outputFilePath.startsWith(cacheDir)){
                cacheDirTmp = outputFilePath.substring(cacheDir.length());
                pathElement = cacheDirTmp.split(File.separator);

                Runtime runtime = Runtime.getRuntime();
                if(pathElement!=null&&pathElement.length>0){
                    for (int i = 0; i < pathElement.length; i++) {
                        cacheDir+=pathElement[i];
                        Process process = runtime.exec(" chmod 775 "+cacheDir); // 属主和属组全部权限，其它用户读和执行
                        try {
                            // waitFor finishes each chmod before the next prefix; destroy in
                            // finally frees the process even if waiting throws.
                            process.waitFor();
                        } finally {
                            process.destroy();
                        }
                        cacheDir+=File.separator;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts any mix of bits 1 and 0x10; the 0x10 bit also needs a file opened by
     * setOutputFilePath.
     */
    public void setProvideDataMode(int mode) {
        provideDataMode = mode;
    }


    /**
     * An index above 0 requests bytes from that offset onward, e.g. 1024 sends Range: bytes=1024-;
     * 0 or less requests the whole body. Returns the task's serial id.
     */
    public int startDownload(String url, int index) {

        LogUtil.v(logTag, "sendDownloadFile " + url);

        HttpTask task = new HttpTask(url, false, 1, null, this);


        task.setPriority(2);
        if (index > 0) {
            task.addHeader("Range", "bytes=" + index + "-");
            task.setDataRangeIndex(index);
        }
        threadPool.addHttpTask(task);
        state = STATE_DOWNLOADING;
        return task.getmSerialId();
    }
}
