/*
 * Keeps the app in the foreground while a treasure hunt runs by showing a persistent notification.
 * Each start command rebuilds the notification and promotes the service with startForeground.
 * Tapping the notification opens GameActivity with the extras of the starting intent. Binding
 * returns a binder whose one method only logs.
 */
package com.alvovex.treasureseeker.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.util.LogUtil;

public class OngoingService extends Service {
    /**
     * The process id is used as the notification id, since startForeground needs a non-zero id and
     * a process id is positive.
     */
    private final int pid = android.os.Process.myPid();
    private MyBinder binder =new MyBinder();
    public class MyBinder extends Binder {
        public void service_connect_Activity() {
        	LogUtil.i("Service关联了Activity,并在Activity执行了Service的方法");
        }
    }
    public OngoingService() {
    }
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notifyIntent = new Intent(this,GameActivity.class);
        // The intent can be null when the system restarts the service, so extras are copied only
        // when an intent is present.
        if (intent != null) notifyIntent.putExtras(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each start, so a tap opens the activity with the latest extras.
        PendingIntent pi = PendingIntent.getActivity(this, 0, notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("乐寻公园");
        builder.setContentText("正在进行寻宝");
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(pi);
        Notification notification =builder.build();
        // Later starts reuse the same id, so they update the existing notification instead of
        // adding another.
        startForeground(pid, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
