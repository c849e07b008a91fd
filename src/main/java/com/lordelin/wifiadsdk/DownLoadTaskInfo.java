/*
 * Holds per-download state together with its progress notification. DownLoadNotificationTask and
 * DownloadService read and write the public flags: ready marks a cancelled task that may be
 * restarted, finished marks that the last request has ended, downloading tracks a running
 * transfer, and retryCount bounds automatic retries. Every notification update is gated on
 * notificationShown, which showButtonNotify sets and the cancel and success paths clear. Each
 * update uses taskId as the notification id, so it replaces the same entry.
 */
package com.lordelin.wifiadsdk;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.Serializable;
import java.util.UUID;

import org.xutils.common.Callback;

public class DownLoadTaskInfo implements Serializable {

    public int taskId;

    public String fileName;

    public int progress;

    public String downloadUrl;

    public Callback.Cancelable cancelable;

    public boolean notificationShown = false;

    public boolean downloading = false;

    public boolean ready = false;

    /**
     * Counted down by beginDownLoad's error handler; a negative value means the automatic retries
     * are used up.
     */
    public int retryCount = 8;

    /**
     * True until a request is queued, so a new task's starter thread can begin at once; onFinished
     * sets it back to true.
     */
    public boolean finished=true; //标记是否完成

    public long lastBytes;

    public NotificationCompat.Builder notificationBuilder;

    private NotificationManager notificationManager;

    /**
     * Static, so each new task replaces the context that showButtonNotify uses for all tasks.
     */
    private static Context appContext;

    public DownLoadTaskInfo(int taskId, String downloadUrl, String fileName,Context context) {
        appContext = context;
        this.taskId = taskId;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancel(){
        notificationManager.cancel(taskId);
    }

    public void cancelAll(){
        notificationManager.cancelAll();
    }

    /**
     * Does nothing while notificationShown is false; the bar's maximum is fixed at 100 because
     * progress is a percentage.
     */
    public void changeNotification(String contentText, int progress) {
        if(notificationShown){
            notificationBuilder.setProgress(100, progress, false).setContentText(contentText);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(taskId, notification);
        }
    }

    public void changeNotificationIcon(String contentText) {
        if(notificationShown){
            // A resume request passes the downloading text, but the notification shows the waiting
            // text until progress callbacks replace it through changeNotification.
            if(contentText.equals("正在下载")){
                notificationBuilder.setContentText("等待下载");
            }else if(contentText.equals("下载失败，请点击重试")){
                notificationBuilder.setContentText(contentText);
            }else{
                notificationBuilder.setContentText(contentText);
            }
            Notification notification = notificationBuilder.build();
            notificationManager.notify(taskId, notification);
        }
    }

    public void exceptionExcute(){
        if(notificationShown){
            notificationBuilder.setContentText("等待下载");
            Notification notification = notificationBuilder.build();
            notificationManager.notify(taskId, notification);
        }
    }
    public void exceptionHappned() {
        if(notificationShown){
            // A negative retryCount means the error handler is about to give up, so the failure
            // text is shown; otherwise the task is waiting for its next retry.
            if(retryCount<0){
                notificationBuilder.setContentText("下载失败，点击重新下载");
            }else{
                notificationBuilder.setContentText("等待下载");
            }
            Notification notification = notificationBuilder.build();
            notificationManager.notify(taskId, notification);
        }	
    }

    @SuppressLint("InlinedApi")
    public void showButtonNotify() {
        notificationShown = true;
        //设置播放按钮的监听
        Intent intentPlay = new Intent(appContext,DownloadService.class);
        intentPlay.setAction("notification_download_play");
        intentPlay.putExtra("intent_buttonid_tag", 214355);
        intentPlay.putExtra("ID", taskId);
        // Tapping the notification sends this to DownloadService, which pauses or resumes
        // depending on downloading; the tag value must match the service's first switch case.
        PendingIntent playIntent = PendingIntent.getService(appContext, UUID.randomUUID().hashCode(), intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        //设置关闭按钮的监听
        Intent intentCancel = new Intent(appContext,DownloadService.class);
        intentCancel.setAction("notification_download_cancel");
        intentCancel.putExtra("intent_buttonid_tag", 218993);
        intentCancel.putExtra("ID", taskId);
        //注意，这里这么做，第二个参数的值必须保证每次都不相同，否则intent里面的参数数据将不会被更新，值当成第一次传入的值来用
        PendingIntent cancelIntent = PendingIntent.getService(appContext, UUID.randomUUID().hashCode(), intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setWhen(System.currentTimeMillis())
                .setContentIntent(playIntent).setPriority(Notification.PRIORITY_DEFAULT)
                .setDeleteIntent(cancelIntent)
                .setContentTitle(fileName)
                .setContentText("等待下载")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setProgress(100, 0, false)
                .setTicker("开始下载");
        Notification notification = notificationBuilder.build();

        // Assigning replaces any flags the builder set with the ongoing flag alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(taskId, notification);
    }
}
