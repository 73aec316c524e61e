/*
 * A single GET or POST run on a thread of the pool. execute sends it, then reports to the listener
 * either the 2xx response or an error code. Every callback receives cmd, cmdexpand and the task
 * itself, so the listener can tell requests apart and read the stop flags. The volatile flags are
 * written on other threads and read by the running one.
 */
package com.alvovex.treasureseeker.model.httputil;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个http请求任务: HttpThreadPoolController 在其线程上执行, 结果交给 HttpTaskListener
 * (响应在 onReceiveResponseData 中读取, 失败走 onDealHttpError)。
 */
public class HttpTask {
    /**
     * Shared by all tasks; incrementAndGet gives the first task 1 and each later one a distinct
     * number.
     */
    private static final AtomicInteger serialIds = new AtomicInteger();

    public final String url;
    /** 停止请求: 读取中的监听者检查它; 配合 bNeedStopCauseByPause 区分暂停和取消 */
    public volatile boolean bNeedStop = false;
    public volatile boolean bNeedStopCauseByPause = false;
    /** 是否已收到数据 */
    public volatile boolean bHasReceiveData = false;

    private final boolean post;
    private final int cmd;
    private final HashMap<String, Integer> cmdexpand;
    private final HttpTaskListener listener;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Fixed when the object is built, before any execution.
     */
    private final int mSerialId = serialIds.incrementAndGet();
    private int priority = 0;
    private int dataRangeIndex = 0;

    /**
     * @param post      true 为 POST, false 为 GET
     * @param cmd       命令, 如 HttpTaskListener.CMD_DOWN_FILE, 回调时原样交回
     * @param cmdexpand 命令附加信息, 回调时原样交回
     */
    public HttpTask(String url, boolean post, int cmd, HashMap<String, Integer> cmdexpand, HttpTaskListener listener) {
        this.url = url;
        this.post = post;
        this.cmd = cmd;
        this.cmdexpand = cmdexpand;
        this.listener = listener;
    }

    /** 优先级, 数值大的先执行 */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void addHeader(String name, String value) {
        // The LinkedHashMap keeps headers in the order they were added; adding a name a second
        // time replaces its value but keeps its place.
        headers.put(name, value);
    }

    /** 断点续传时数据的起始位置 */
    public void setDataRangeIndex(int index) {
        dataRangeIndex = index;
    }

    public int getmSerialId() {
        return mSerialId;
    }

    /**
     * 在调用者的线程上执行请求。2xx 的响应交给 onReceiveResponseData, 其它状态和异常交给
     * onDealHttpError。
     */
    void execute(HttpClient client) {
        // A task that was stopped before a pool thread picked it up sends nothing and calls no
        // listener.
        if (bNeedStop) {
            return;
        }
        HttpRequestBase request;
        try {
            // Both constructors parse the url and throw IllegalArgumentException when it is
            // malformed, which is reported as a URI error.
            request = post ? new HttpPost(url) : new HttpGet(url);
        } catch (IllegalArgumentException e) {
            listener.onDealHttpError(cmd, cmdexpand, HttpTaskListener.ERROR_URI_format_error, e.getMessage(), this);
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // Any status outside 2xx aborts the request and is reported as an IO error; for
            // example, 404 gives the message "HTTP 404".
            if (status < 200 || status >= 300) {
                request.abort();
                listener.onDealHttpError(cmd, cmdexpand, HttpTaskListener.ERROR_IOException, "HTTP " + status, this);
                return;
            }
            // The listener reads the body on this pool thread; an exception it throws is caught
            // below and reported as an error.
            listener.onReceiveResponseData(cmd, cmdexpand, response, this);
            // 已停止的任务不再读完余下的数据
            request.abort();
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            // Timeouts come before SocketException and IOException, since they are subclasses of
            // IOException and would otherwise be caught by the broader handler.
            listener.onDealHttpError(cmd, cmdexpand, HttpTaskListener.ERROR_SocketTimeoutException, e.toString(), this);
        } catch (SocketException e) {
            listener.onDealHttpError(cmd, cmdexpand, HttpTaskListener.ERROR_SocketException, e.toString(), this);
        } catch (ClientProtocolException e) {
            listener.onDealHttpError(cmd, cmdexpand, HttpTaskListener.ERROR_ClientProtocolException, e.toString(), this);
        } catch (IOException e) {
            listener.onDealHttpError(cmd, cmdexpand, HttpTaskListener.ERROR_IOException, e.toString(), this);
        } catch (ClassCastException e) {
            listener.onDealHttpError(cmd, cmdexpand, HttpTaskListener.ERROR_ClassCastException, e.toString(), this);
        } catch (Throwable e) {
            // Catches anything left, errors included, so the listener always hears how the request
            // ended.
            listener.onDealHttpError(cmd, cmdexpand, HttpTaskListener.ERROR_Throwable, e.toString(), this);
        }
    }
}
