/*
 * Manages APK downloads shown as notifications. addTask registers a DownLoadTaskInfo or restarts a
 * cancelled one, and beginDownLoad runs the transfer through xUtils and updates the task's
 * notification. On success it hands the file to DownloadService for installation. Tasks live in a
 * static table keyed by task id that DownloadService also reads, and the flags ready, finished,
 * downloading and retryCount carry each task's state between the callbacks. A second static table
 * maps file names to UpdateInfo so that completion and install can be reported to that entry's
 * URLs.
 */
package com.lordelin.wifiadsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Hashtable;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownLoadNotificationTask {

    /**
     * Static, so every instance and DownloadService see the same tasks; a task is removed from it
     * only after a successful download.
     */
    static Hashtable<Integer, DownLoadTaskInfo> taskMap;

    static Context appContext;

    private static DownLoadNotificationTask instance;

    private static Hashtable<String, UpdateInfo> updateMap;

    /**
     * Looks up the given file name and posts to that entry's completedUrl; results are only
     * logged, and the entry stays in the map for the install report.
     */
    static public void UpdateDownloadCompelete(String fileName) {
        if (updateMap.get(fileName) != null) {
            RequestParams params = new RequestParams(updateMap.get(fileName).completedUrl);
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(CancelledException cex) {
                    Log.i("iii", "DDDDDonCancelled");
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    Log.i("iii", "DDDDDoonError");
                }

                @Override
                public void onFinished() {
                    Log.i("iii", "DDDDDonFinished");
                }

                @Override
                public void onSuccess(String result) {
                    Log.i("iii", "DDDDDonSuccess");
                }
            });
        }
    }

    /**
     * Matches entries whose package name ends with the given name; if several match, the last one
     * iterated wins. After posting to its installedUrl, that entry is removed.
     */
    static public void UpdateInstallCompelete(String fileName) {
        if (updateMap != null) {
            UpdateInfo installedInfo = null;
            for (UpdateInfo info : updateMap.values()) {
                if (info.packageName.endsWith(fileName))
                    installedInfo = info;
            }
            if (installedInfo != null) {
                RequestParams params = new RequestParams(installedInfo.installedUrl);
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(CancelledException cex) {
                        Log.i("iii", "UUUonCancelled");
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        Log.i("iii", "UUUUonError");
                    }

                    @Override
                    public void onFinished() {
                        Log.i("iii", "UUUonFInished");
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.i("iii", "UUUUonSuccess");
                    }
                });
                // Removing through the values view deletes one key that maps to this UpdateInfo.
                updateMap.values().remove(installedInfo);
            }
        }
    }

    /**
     * Public and called directly by DownloadService, so each call discards the tasks, update
     * entries and context held so far instead of reusing the getInstance object.
     */
    public DownLoadNotificationTask(Context appContext) {
        DownLoadNotificationTask.appContext = appContext;
        taskMap = new Hashtable<Integer, DownLoadTaskInfo>();
        updateMap = new Hashtable<String, UpdateInfo>();
    }

    /**
     * Creates the shared instance on first call; later calls ignore the context argument.
     */
    public static DownLoadNotificationTask getInstance(Context appContext) {
        if (instance == null)
            instance = new DownLoadNotificationTask(appContext);
        return instance;
    }

    public static Hashtable<String, UpdateInfo> getUpdateMap() {
        return updateMap;
    }

    public static void setUpdateMap(Hashtable<String, UpdateInfo> updateMap) {
        DownLoadNotificationTask.updateMap = updateMap;
    }

    @SuppressLint("SdCardPath")
    public void addTask(final DownLoadTaskInfo info) {

        //判断内存中是否已存在相同链接的下载任务
        boolean exists = false;
        // A task counts as the same if its URL ends with the new URL, so an identical URL always
        // matches.
        for (final DownLoadTaskInfo downInfo : taskMap.values()) {
            if (downInfo.downloadUrl.endsWith(info.downloadUrl)) {
                //正在下载当中
                if (!downInfo.ready) {
                    downInfo.notificationShown = true;
                    Toast.makeText(appContext, "该任务正在下载中", Toast.LENGTH_LONG).show();
                    exists = true;
                } else {
                    //点击重新下载
                    final int taskId = downInfo.taskId;
                    // The cancelled request may still be unwinding, so this polls every 500 ms off
                    // the main thread until onFinished sets finished. It then restarts on the main
                    // thread with five automatic retries.
                    new AsyncTask<String, String, String>() {
                        DownLoadTaskInfo retryInfo = taskMap.get(taskId);

                        protected String doInBackground(String... params) {
                            while (!retryInfo.finished) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            return "a";
                        }

                        protected void onPostExecute(String result) {
                            retryInfo.ready = false;
                            retryInfo.retryCount = 5;
                            retryInfo.notificationShown = true;
                            Toast.makeText(appContext, "开始下载", Toast.LENGTH_SHORT).show();
                            beginDownLoad(taskId);
                            super.onPostExecute(result);
                        }
                    }.execute();
                    //重新下载
                    exists = true;
                }
            }
        }
        // With no matching task, old copies of the APK and its .tmp file are deleted so the
        // download starts from zero instead of resuming.
        if (!exists) {
            //新的下载任务，或者内存被销毁的下载任务
            File apkFile = new File("/sdcard/" + info.fileName);
            File tmpFile = new File("/sdcard/" + info.fileName + ".tmp");
            if (apkFile.exists()) apkFile.delete();
            if (tmpFile.exists()) tmpFile.delete();
            //先加进去再开始下载
            taskMap.put(info.taskId, info);
            info.showButtonNotify();
            Toast.makeText(appContext, "开始下载", Toast.LENGTH_SHORT).show();
            // finished starts true on a new DownLoadTaskInfo, so the loop normally exits at once;
            // otherwise it waits at most 5 × 500 ms = 2.5 s and skips the download if finished is
            // still false.
            new Thread() {
                public void run() {
                    try {
                        int i = 0;
                        while (!info.finished && i < 5) {
                            sleep(500);
                            i++;
                        }
                        if (info.finished) {
                            // Once the request is queued, finished is cleared, so the cancel and
                            // retry paths that poll it wait until onFinished sets it again.
                            beginDownLoad(info.taskId);
                            //复原
                            info.finished = false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    super.run();
                }
            }.start();
        }
    }

    @SuppressLint("SdCardPath")
    public void beginDownLoad(final int taskId) {
        final DownLoadTaskInfo info = taskMap.get(taskId);
        RequestParams params = new RequestParams(info.downloadUrl);
        // Auto-resume lets a restart after pause or error continue the partial file rather than
        // fetch it again.
        params.setAutoResume(true);
        params.setSaveFilePath("/sdcard/" + info.fileName);
        // The task must already be in taskMap; cancelable is replaced on each call, so pause and
        // cancel act on the latest request.
        info.cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            // Time of the previous progress callback, used with lastBytes to compute the speed.
            private long lastTime = System.currentTimeMillis();

            public void onCancelled(CancelledException cex) {
                info.downloading = false;
                info.changeNotification("暂停下载", info.progress);
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                info.downloading = false;
                // Called before the decrement, so it shows the final failure text only once
                // retryCount is already negative.
                info.exceptionHappned();
                // retryCount counts down. Starting at 8, the task is retried automatically nine
                // times (at 8 through 0), each after a 500 ms pause. The next error, at -1, shows
                // the failure text and resets the count to 8 for a manual retry.
                if (info.retryCount >= 0) {
                    new AsyncTask<String, String, String>() {
                        protected String doInBackground(String... params) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        protected void onPostExecute(String result) {
                            info.retryCount--;
                            beginDownLoad(info.taskId);
                            super.onPostExecute(result);
                        }
                    }.execute();

                } else {
                    Toast.makeText(appContext, "下载失败，请点击重试", Toast.LENGTH_SHORT).show();
                    info.changeNotificationIcon("下载失败，请点击重试");
                    info.retryCount = 8;
                }
                ex.printStackTrace();
            }

            public void onFinished() {
                info.finished = true;
            }

            public void onLoading(long total, long current, boolean isDownloading) {
                if (info.lastBytes == 0) info.lastBytes = current;
                // Bytes per millisecond, shown as kb/s: 51,200 bytes over 500 ms gives 102. The
                // first callback sets lastBytes to current and so reports 0, and max(1, …) keeps a
                // zero interval from dividing by zero.
                Long speed = (current - info.lastBytes) / Math.max(1, System.currentTimeMillis() - lastTime);
                lastTime = System.currentTimeMillis();
                // A negative delta, as when current restarts below lastBytes, is shown as 0.
                speed = speed < 0 ? 0 : speed;
                // Percent of total: 3,000,000 of 6,000,000 bytes gives 50. The stored progress
                // only rises here, so a resumed transfer does not show a drop.
                int newProgress = (int) ((current * 100) / total);
                if (newProgress > info.progress) info.progress = newProgress;
                info.lastBytes = current;
                info.changeNotification(speed + "kb/s ", info.progress);
            }

            public void onStarted() {
                info.downloading = true;
            }

            public void onSuccess(File file) {
                // The notification is updated and then removed, and notificationShown is cleared
                // so that later changeNotification calls do nothing.
                info.changeNotification("下载完成", 100);
                info.cancel();
                Log.e("-----downComplete", "downComplete");
                info.downloading = false;
                info.notificationShown = false;
                // Reports completion for files that have an UpdateInfo, then asks DownloadService
                // to open the installer for the saved file; the task leaves the map last.
                UpdateDownloadCompelete(info.fileName);
                Intent installIntent = new Intent(appContext, DownloadService.class);
                installIntent.setAction("install_application");
                installIntent.putExtra("path", info.fileName);
                appContext.startService(installIntent);
                taskMap.remove(info.taskId);
            }

            public void onWaiting() {
                info.changeNotification("等待下载", info.progress);
            }
        });
    }

    /**
     * NotificationManager.cancelAll removes all of this app's notifications, so any one task's
     * manager is enough.
     */
    public void cancleAll() {
        if (taskMap.size() > 0) {
            taskMap.values().iterator().next().cancelAll();
        }
    }

    public void cancleNotification(int taskId) {
        taskMap.get(taskId).cancel();
    }

    public void changeNotificationIcon(int taskId, String text) {
        taskMap.get(taskId).changeNotificationIcon(text);
    }

    /**
     * Shows 0kb/s with the current progress, then switches the text to the waiting message.
     */
    public void exceptionExcute(int taskId) {
        DownLoadTaskInfo taskInfo = taskMap.get(taskId);
        taskInfo.changeNotification("0kb/s", taskInfo.progress);
        taskInfo.exceptionExcute();
    }

    public Hashtable<Integer, DownLoadTaskInfo> getMap() {
        return taskMap;
    }

}
