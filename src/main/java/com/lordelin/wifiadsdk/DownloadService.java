/*
 * Receives every download intent of the SDK and routes it by action. Page downloads and update
 * downloads become DownLoadTaskInfo tasks in its DownLoadNotificationTask, and finished APKs are
 * opened in the system installer. Taps and dismissals of a task's notification pause, resume or
 * cancel that task. The service is started, not bound, and returns START_NOT_STICKY. File names
 * taken from update and install intents must resolve inside /sdcard before they are stored or
 * opened.
 */
package com.lordelin.wifiadsdk;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

@SuppressLint("SdCardPath")
public class DownloadService extends Service {

    NotificationManager notificationManager;

    DownLoadNotificationTask taskManager;


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A fresh manager here resets the shared task and update tables each time the service is
        // created.
        taskManager = new DownLoadNotificationTask(getApplicationContext());
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i("iii", "serviceOncreatr");
    }

    @Override
    public void onDestroy() {
        Log.i("iii", "serviceonDestroy");
        // Clears all notifications when the service stops; the requests themselves are not
        // cancelled here.
        taskManager.cancleAll();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //初始化下载信息、
        if (intent.getAction().endsWith("notification_download_start")) {
            String url = intent.getStringExtra("url");
            Log.i("shit", "bid" + url);
            String fileName = url.split("/")[url.split("/").length - 1];
            if (!fileName.endsWith(".apk")) {
                fileName += ".apk";
            }
            // The clock in milliseconds, cut to int, serves as the task id, which is also the
            // notification id.
            int taskId = (int) System.currentTimeMillis();
            System.out.println("Filename" + fileName);
            taskManager.addTask(new DownLoadTaskInfo(taskId, url, fileName, getApplicationContext()));
        }

        if (intent.getAction().endsWith("notification_jsdownload_start")) {
            UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("info");
            String mUrl = intent.getStringExtra("url");
            String fileName = intent.getStringExtra("fileName");
            // The UpdateInfo is stored under the file name so that the completion and install
            // reports can find it later.
            if (isInsideSdcard(fileName)) {
                DownLoadNotificationTask.getUpdateMap().put(fileName, info);
                int taskId = (int) System.currentTimeMillis();
                taskManager.addTask(new DownLoadTaskInfo(taskId, mUrl, fileName, getApplicationContext()));
            }
        }

        if (intent.getAction().equals("install_application")) {
            String path = intent.getStringExtra("path");
            if (isInsideSdcard(path)) {
                File apkFile = new File("/sdcard/" + path);
                // ACTION_VIEW with the package-archive type opens the system installer; NEW_TASK
                // is needed to start an activity from a service context.
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(installIntent);
            }

        }

        if (intent.getAction().endsWith("notification_download_play") || intent.getAction().endsWith("notification_download_cancel")) {
            int intentButtonId = intent.getIntExtra("intent_buttonid_tag", 0);
            int taskId = intent.getIntExtra("ID", 0);
            // A notification whose task is no longer in the map, as after a success or a service
            // restart, is simply cleared.
            if (taskManager.getMap().get(taskId) == null) {
                Log.i("iii", "map==null");
                notificationManager.cancel(taskId);
            } else {
                DownLoadTaskInfo info = taskManager.getMap().get(taskId);
                switch (intentButtonId) {
                    case 214355:
                        // Play toggles: a running transfer is paused by cancelling its request,
                        // and otherwise beginDownLoad starts it again.
                        if (info.downloading) {
                            //暂停下载
                            taskManager.changeNotificationIcon(info.taskId, "暂停下载");
                            Toast.makeText(getApplicationContext(), "暂停下载", Toast.LENGTH_SHORT).show();
                            info.cancelable.cancel();
                        } else {
                            //开始下载
                            taskManager.changeNotificationIcon(info.taskId, "正在下载");
                            Toast.makeText(getApplicationContext(), "任务下载", Toast.LENGTH_SHORT).show();
                            taskManager.beginDownLoad(info.taskId);
                        }
                        break;
                    // Dismissal cancels the request and stops further updates, then waits off the
                    // main thread until onFinished sets finished before deleting the partial
                    // files.
                    case 218993:
                        //取消下载,未完成的文件直接删除
                        info.cancelable.cancel();
                        info.notificationShown = false;
                        new AsyncTask<String, String, String>() {
                            DownLoadTaskInfo cancelledInfo = taskManager.getMap().get(taskId);

                            protected String doInBackground(String... params) {
                                while (!cancelledInfo.finished) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return "a";
                            }

                            protected void onPostExecute(String result) {
                                File apkFile = new File("/sdcard/" + cancelledInfo.fileName);
                                File tmpFile = new File("/sdcard/" + cancelledInfo.fileName + ".tmp");
                                if (apkFile.exists()) apkFile.delete();
                                if (tmpFile.exists()) tmpFile.delete();
                                // ready = true makes a later addTask for the same URL restart this
                                // task instead of creating a new one.
                                cancelledInfo.ready = true;
                                cancelledInfo.notificationShown = false;
                                cancelledInfo.progress = 0;
                                super.onPostExecute(result);
                            }
                        }.execute();
                        break;
                    default:
                        break;
                }
            }
        }
        return Service.START_NOT_STICKY;
    }

    private static boolean isInsideSdcard(String name) {
        if (name == null) return false;
        try {
            String base = new File("/sdcard/").getCanonicalPath();
            String target = new File("/sdcard/" + name).getCanonicalPath();
            // Canonical paths resolve ".." and links, so "a.apk" passes while "../data/x.apk"
            // fails the prefix test.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
