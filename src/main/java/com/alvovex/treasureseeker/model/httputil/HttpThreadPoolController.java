/*
 * Runs HttpTasks on a fixed number of threads that all share one pooled HTTP client with set
 * timeouts. addHttpTask wraps each task in a Job. The priority queue orders those Jobs, and
 * destory stops the pool and the client together.
 */
package com.alvovex.treasureseeker.model.httputil;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * http任务线程池: 任务按优先级排队, 在池中的线程上执行。
 */
public class HttpThreadPoolController {
    private final ThreadPoolExecutor executor;
    private final DefaultHttpClient client;

    public HttpThreadPoolController(Context context, int threadCount) {
        // Core and maximum size are equal, so the thread count never changes. Priority orders only
        // tasks waiting while every thread is busy; the first threadCount tasks start at once.
        executor = new ThreadPoolExecutor(threadCount, threadCount, 0, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        client = new DefaultHttpClient(new PoolingClientConnectionManager());
        // 15 s to connect and 30 s between reads.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
    }

    public void addHttpTask(HttpTask task) {
        executor.execute(new Job(task, client));
    }

    /** 停止所有任务, 关闭线程池和连接 */
    public void destory() {
        // shutdownNow returns the jobs that never started; their tasks are flagged stopped for
        // anyone who holds them.
        for (Runnable job : executor.shutdownNow()) {
            ((Job) job).task.bNeedStop = true;
        }
        client.getConnectionManager().shutdown();
    }

    private static class Job implements Runnable, Comparable<Job> {
        final HttpTask task;
        final HttpClient client;

        Job(HttpTask task, HttpClient client) {
            this.task = task;
            this.client = client;
        }

        @Override
        public void run() {
            task.execute(client);
        }

        @Override
        public int compareTo(Job other) {
            // Higher priority sorts first: with priorities 5 and 2, compareTo gives 2 - 5 = -3, so
            // the job with priority 5 leaves the queue first.
            return other.task.getPriority() - task.getPriority();
        }
    }
}
