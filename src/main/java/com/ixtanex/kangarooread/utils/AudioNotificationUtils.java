/*
 * Posts an ongoing, non-clearable notification showing the current item's title and image, and
 * tapping it broadcasts the course, camp, position and type to NotifyClickReceiver. The
 * constructor stores these values and then chooses the image. For an AudioBean it loads the
 * thumbnail on a new thread, falls back to the app icon, and posts from that thread. For any other
 * non-null type it uses the icon at once. setNotification reads audioBean and bitmap, and it takes
 * its tap action from createIntent.
 */
package com.ixtanex.kangarooread.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.course.broadcast.NotifyClickReceiver;
import com.ixtanex.kangarooread.course.entity.AudioBean;
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean;
import com.ixtanex.kangarooread.utils.fresco.ImageUtilsKt;
import com.umeng.socialize.utils.ContextUtil;

public class AudioNotificationUtils<T> {
    private int courseId;
    private int curIndex;
    private int campId;
    private T audioBean;
    private int audioType;
    private Bitmap bitmap;

    public AudioNotificationUtils(T audioBean, int courseId, int curIndex, int campId, int audioType) {
        this.audioBean = audioBean;
        this.courseId = courseId;
        this.campId = campId;
        this.curIndex = curIndex;
        this.audioType = audioType;
        // With a null item nothing is posted, though the ids are still stored for createIntent.
        if (audioBean != null) {
            //分视频音频
            if (audioBean instanceof AudioBean) {
                // The thumbnail lookup runs off the calling thread, so for an AudioBean the
                // notification appears only after the constructor has returned.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        bitmap = ImageUtilsKt.getFrescoMainFile(((AudioBean) audioBean).getThumbnail());
                        // When getFrescoMainFile yields no bitmap, the app icon stands in so the
                        // image view is never left empty.
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.mipmap.icon);
                        }
                        setNotification();
                    }
                }.start();
            } else {
                bitmap = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.mipmap.icon);
                setNotification();
            }
        }
    }

    private void setNotification() {
        Logs.e("debug", "setNotification");
        // The title stays empty for types other than AudioBean and GetCourseDetailBean.
        String title = "";
        if (audioBean instanceof AudioBean) {
            title = ((AudioBean) audioBean).getAudioTitle();
        } else if (audioBean instanceof GetCourseDetailBean) {
            title = ((GetCourseDetailBean) audioBean).getTitle();
        }
        // The same RemoteViews serves as both the collapsed and the expanded layout.
        RemoteViews view = new RemoteViews(ContextUtil.getContext().getPackageName(), R.layout.remoteview);
        view.setTextViewText(R.id.tvTitle, title);
        if (bitmap != null) {
            view.setImageViewBitmap(R.id.image, bitmap);
        }
        final NotificationManager mNotificationManager = (NotificationManager) ContextUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(ContextUtil.getContext(), "foreground")
                .setSmallIcon(R.mipmap.icon)//小图标
                .setTicker("")//通知首次出现在通知栏，带上升动画效果的
                .setShowWhen(false)//是否设置通知时间
                .setContent(view)//通知自定义内容
                .setCustomBigContentView(view)
                .setAutoCancel(false)
                .setContentIntent(createIntent())
                .setChannelId("foreground")
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                .build();
        // This is an assignment, not an or, so flags ends up as FLAG_NO_CLEAR alone, which keeps
        // the entry from being swiped or cleared.
        notification.flags = Notification.FLAG_NO_CLEAR;
        if (mNotificationManager != null) {
            // Channels exist only from API 26. The id "foreground" matches the one given to the
            // builder, and creating an existing channel again on each call is allowed.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                NotificationChannel notificationChannel = new NotificationChannel("foreground", "audio",
                        NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // The id is fixed at 1, so each new instance replaces the previous notification
            // instead of adding another.
            mNotificationManager.notify(1, notification);
        }
    }

    public PendingIntent createIntent() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The receiver gets the course id, camp id, list position and audio type under these four
        // keys.
        bundle.putInt("id", courseId);
        bundle.putInt("id_", campId);
        bundle.putInt("position", curIndex);
        bundle.putInt("TYPE", audioType);
        intent.putExtras(bundle);
        intent.setClass(ContextUtil.getContext(), NotifyClickReceiver.class);
        PendingIntent pi;
        intent.setAction("com.ixtanex.kangaroo.jump_to_audio_detail");
        // FLAG_IMMUTABLE is added only from API 23. With request code 0, FLAG_CANCEL_CURRENT drops
        // the earlier PendingIntent so the newest item's extras are delivered.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getBroadcast(ContextUtil.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(ContextUtil.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pi;
    }
}
