/*
 * Shows a persistent playback notification for the bean passed in the start intent, then asks to
 * stop the service. onStartCommand copies the bean and its ids into fields and gets a cover
 * bitmap, fetched with Fresco on a worker thread for an AudioBean or decoded from the app icon for
 * any other bean type. In either case it posts to mHandler, which calls setNotification on the
 * handler's thread and then calls ServiceUtils.stopService. setNotification and createIntent read
 * the fields saved earlier, so they must run after onStartCommand has filled them. onDestroy sets
 * isDestroy so that a message still queued does nothing, and it recycles the bitmap.
 */
package com.ixtanex.kangarooread.course.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.ServiceUtils;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.course.broadcast.NotifyClickReceiver;
import com.ixtanex.kangarooread.course.entity.AudioBean;
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean;
import com.ixtanex.kangarooread.utils.Logs;
import com.ixtanex.kangarooread.utils.fresco.ImageUtilsKt;

public class AudioService<T> extends Service {

    private static final int REFRESH_PLAYER = 10001;
    /**
     * Typed by the unchecked cast in onStartCommand; the shown branches handle AudioBean and
     * GetCourseDetailBean.
     */
    private T audioBean;
    private boolean isDestroy = false;
    private int curIndex;
    private int audioType;
    private int courseId;
    private int campId;
    /**
     * Written by the worker thread in onStartCommand and read by setNotification after the handler
     * message arrives.
     */
    private Bitmap bitmap;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, which is
     * the main thread, so the notification is built there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message can still arrive after onDestroy, for example once the thumbnail load
            // ends; the flag skips the notification in that case.
            if (!isDestroy) {
                setNotification();
                ServiceUtils.stopService(AudioService.class);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The intent is null when the system restarts a sticky service, and the bean is null when
        // the extra is missing; either case leaves the fields and the notification unchanged.
        if (intent != null && intent.getSerializableExtra("bean") != null) {
            // Because T is erased, this cast cannot fail here, and the real type is checked with
            // instanceof below.
            audioBean = (T) intent.getSerializableExtra("bean");
            courseId = intent.getIntExtra("id", 0);
            campId = intent.getIntExtra("id_", 0);
            // Stored as "INDEX" here and passed on as "position" in createIntent; missing extras
            // default to 0.
            curIndex = intent.getIntExtra("INDEX", 0);
            audioType = intent.getIntExtra("TYPE", 0);
            if (audioBean != null) {
                if (audioBean instanceof AudioBean) {
                    // Loads the thumbnail off the main thread; if no bitmap comes back, no message
                    // is sent, so neither the notification nor the stop request happens.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            bitmap = ImageUtilsKt.getFrescoMainFile(((AudioBean) audioBean).getThumbnail());
                            if (bitmap != null) {
                                mHandler.sendMessage(mHandler.obtainMessage());
                            }
                        }
                    }.start();
                } else {
                    // Other bean types use the app icon, decoded at once, so the message is posted
                    // straight away.
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                    mHandler.sendMessage(mHandler.obtainMessage());
                }
            }
        }
        // Asks the system to recreate the service after it is killed, with a null intent, which
        // the check above handles.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * An empty title is used when the bean is neither AudioBean nor GetCourseDetailBean; the same
     * RemoteViews fills both the collapsed and the expanded layouts.
     */
    private void setNotification() {
        Logs.e("debug", "setNotification");
        String title = "";
        if (audioBean instanceof AudioBean) {
            title = ((AudioBean) audioBean).getAudioTitle();
        } else if (audioBean instanceof GetCourseDetailBean) {
            title = ((GetCourseDetailBean) audioBean).getTitle();
        }
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.remoteview);
        contentView.setTextViewText(R.id.audio_title, title);
        if (bitmap != null) {
            contentView.setImageViewBitmap(R.id.image, bitmap);
        }

        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "foreground")
                .setSmallIcon(R.mipmap.icon)
                .setTicker("")
                .setShowWhen(false)
                //注意:必须设置
                .setContent(contentView)//通知栏View设置
                .setCustomBigContentView(contentView)//设置扩展View
                .setAutoCancel(false)//点击后不自动取消
                //点击后PendingIntent
                .setContentIntent(createIntent())
                .setChannelId("foreground")//android 8.0配置
                .setOngoing(true)//常驻通知栏
                .setPriority(NotificationCompat.PRIORITY_MAX)//设置优先级
                .build();
        //设置永久显示在通知栏
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            //Android 8 以后
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with the same id again does not add a second channel, so it
                // is safe on every call; the builder's "foreground" id must match this one.
                NotificationChannel channel = new NotificationChannel(
                        "foreground"
                        , "audio", NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
                // On Android 8 and later the notification is also shown as the foreground
                // notification under id 2, and notify below posts it under id 1 on all versions.
                startForeground(2, notification);
            }
            manager.notify(1, notification);
        }
    }

    /**
     * Tapping the notification sends a broadcast to NotifyClickReceiver carrying the course id,
     * camp id, index and type saved from the start intent.
     */
    public PendingIntent createIntent() {
        Intent notifyIntent = new Intent();
        Bundle curBundle = new Bundle();
        curBundle.putInt("id", courseId);
        curBundle.putInt("id_", campId);
        curBundle.putInt("position", curIndex);
        curBundle.putInt("TYPE", audioType);
        notifyIntent.putExtras(curBundle);
        notifyIntent.setClass(getApplicationContext(), NotifyClickReceiver.class);
        notifyIntent.setAction("com.ixtanex.kangaroo.jump_to_audio_detail");
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is added only from API 23. FLAG_CANCEL_CURRENT drops any earlier pending
        // intent with request code 0, so the extras are always the current ones.
        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                    notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                    notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.loge("debug", "service onDestroy");
        isDestroy = true;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
