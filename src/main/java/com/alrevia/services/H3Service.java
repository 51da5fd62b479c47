/*
 * Runs a bound background service that downloads APK files into one storage folder, hands each
 * finished file to the installer and reports task state to remote listeners. Clients use the
 * binder to queue, pause or cancel tasks by id, and a single download thread streams each URL to
 * disk while the id stays in the running list. A successful download is then queued on a separate
 * install thread. Package added, replaced and removed broadcasts clear the pending flag, delete
 * the installed file and notify listeners. The id lists, the path map and the listener list are
 * shared by binder threads, the worker threads and the receiver.
 */
package com.alrevia.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;

import com.alrevia.data.DataType;
import com.alrevia.utils.AppMain;
import com.alrevia.utils.HttpClient;
import com.alrevia.utils.SystemUtils;
import com.rendara.utils.MLog;
import com.services.aidl.IAppService;
import com.services.aidl.IProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

public class H3Service extends Service {

	private static final String TAG = H3Service.class.getSimpleName();
	/**
	 * Each executor is single-threaded, so downloads run one at a time in submit order, and
	 * installs run on their own thread so the next download can start while the installer is busy.
	 */
	private ExecutorService downloadExecutor;
	private ExecutorService installExecutor;
	/**
	 * Status queries get their own thread so they never wait behind a long download.
	 */
	private ExecutorService statusExecutor;
	/**
	 * Every broadcast over this list is wrapped in synchronized on the list itself, because
	 * RemoteCallbackList refuses a second beginBroadcast while one is still open.
	 */
	private RemoteCallbackList<IProgressListener> progressListeners;
    private AtomicBoolean running;
    private AtomicBoolean installing;
    /**
     * Set to true when an install or uninstall is handed to the platform, and back to false by the
     * package receiver.
     */
    private AtomicBoolean pendingPackageChange;
    /**
     * An id is present from load until its download ends or it is paused or cancelled; the
     * download loop checks this list before every chunk.
     */
    private List<String> curTasks; // running task ids
    private List<String> failedTasks;
    private List<String> pausedTasks;
    private StringBuffer downloadDir;
    /**
     * Keys are the names given to InstallTask, which for downloads is the task id, and the
     * receiver looks them up by the broadcast's package name, so a file is deleted only when those
     * two strings match.
     */
    private ArrayMap<String, String> apkPaths;
    private boolean isSysApp;

	private IBinder binder = new IAppService.Stub() {

        @Override
        public void clearProcess() {
        }

        @Override
        public void getTaskStatus(final String taskId) {
	        // The answer is not returned; it goes out later through onDataTypeChange on the status
	        // thread, so the binder call returns at once.
	        statusExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Running takes precedence over paused, and an id in neither list reports
                    // NONE.
                    String dataType = DataType.NONE.name();
                    if (curTasks.indexOf(taskId) >= 0) {
                        dataType = DataType.DOWNLOADING.name();
                    }
                    else if (pausedTasks.indexOf(taskId) >= 0) {
                        dataType = DataType.PAUSE.name();
                    }
                    synchronized (progressListeners) {
                    int num = 0;
                    try {
                        // If a broadcast is still open, beginBroadcast throws; the catch closes
                        // the open one and tries once more.
                        num = progressListeners.beginBroadcast();
                    }
                    catch (Exception e) {
                        try {
                            progressListeners.finishBroadcast();
                        }
                        catch (Exception e1) {
                        }
                        num = progressListeners.beginBroadcast();
                    }
                    for (int i=0; i< num; i++) {
                        IProgressListener listener = progressListeners.getBroadcastItem(i);
                        if (listener != null) {
                            try {
                                listener.onDataTypeChange(dataType);
                            }
                            catch (Exception e) {

                            }
                        }
                    }
                    progressListeners.finishBroadcast();
                    }
                }
            });
        }

        @Override
        public List<String> getCurTaskList() {
            return curTasks;
        }

        @Override
        public void load(String taskId, String apkUrl) {
            // A repeated load for an id that is already running is ignored; a paused id is not in
            // curTasks, so it is accepted and starts over from byte zero because the download
            // deletes any existing file of the same name.
            if(curTasks.indexOf(taskId) < 0) {
                curTasks.add(taskId);
                if (failedTasks.indexOf(taskId) >= 0) {
                    failedTasks.remove(taskId);
                }
                if (pausedTasks.indexOf(taskId) >= 0) {
                    pausedTasks.remove(taskId);
                }
                // DownloadTask checks curTasks again when its turn comes, so an id paused or
                // cancelled while waiting in the queue is skipped.
                downloadExecutor.submit(new DownloadTask(taskId, apkUrl));
            }
        }

        @Override
        public void pauseTask(String taskId) {
            // Removing the id from curTasks ends its read loop after the current chunk; cleanup
            // then deletes the partial file and also drops the id from pausedTasks.
            if (pausedTasks.indexOf(taskId) < 0) {
                pausedTasks.add(taskId);
            }
            if (curTasks.indexOf(taskId) >= 0) {
                curTasks.remove(taskId);
            }
        }

        @Override
        public void cancelTask(String taskId) {
            // Cancel only leaves the running list, and the download ends the same way as a pause,
            // without adding the id to pausedTasks.
            if (curTasks.indexOf(taskId) >= 0) {
                curTasks.remove(taskId);
            }
        }

        @Override
        public void uninstall(String packageName) {
            // The same install thread handles removals, with a null path and install set to false.
            installExecutor.submit(new InstallTask(packageName, null, false));
        }

        @Override
        public void registerProgressListener(IProgressListener listener) {
            progressListeners.register(listener);
        }

        @Override
        public void unregisterProgressListener(IProgressListener listener) {
            progressListeners.unregister(listener);
        }

        @Override
        public void clearOldF() {
            downloadExecutor.submit(new ClearOldFilesTask());
        }
    };

    /**
     * onReceive handles only the three platform package actions; the custom actions added to the
     * filter fall through both branches.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            // Package broadcasts carry a URI such as package:com.example.app, whose
            // scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.d(TAG, "onReceive " + action);
            Log.d(TAG, "packageName " + packageName);
            if (action.equals(Intent.ACTION_PACKAGE_ADDED) ||
                    action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                pendingPackageChange.set(false);
                // The true flag marks that the platform has confirmed the change, unlike the false
                // sent by InstallTask when it starts the install.
                notifyStatus(packageName, true, null);
                try {
                    // A missing entry or an uninstall entry gives a null path, and new File(null)
                    // throws, which the empty catch absorbs.
                    String apkPath = apkPaths.get(packageName);
                    File file = new File(apkPath);
                    if (file.exists()) {
                        Log.d(TAG, String.format("%s installed, delete .apk file.", apkPath));
                        file.delete();
                    }
                }
                catch (Exception e) {}
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                pendingPackageChange.set(false);
                notifyStatus(packageName, true, null);
            }
        }
    };

    public H3Service() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return binder;
	}

	/**
	 * Every collection and executor is created before the receiver is registered and before the
	 * first task is submitted, since both use them at once.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
        Log.d(TAG, "onCreate");
        apkPaths = new ArrayMap<String, String>();
        downloadDir = new StringBuffer();
        // The download folder is the storage directory plus the subfolder h3_app_market, built
        // once and read by every task.
        downloadDir.append(SystemUtils.getStorageDir())
                .append(File.separator)
                .append("h3_app_market");
        progressListeners = new RemoteCallbackList<IProgressListener>();
        downloadExecutor = Executors.newSingleThreadExecutor();
        installExecutor = Executors.newSingleThreadExecutor();
        statusExecutor = Executors.newSingleThreadExecutor();
        running = new AtomicBoolean(true);
        installing = new AtomicBoolean(false);
        pendingPackageChange = new AtomicBoolean(false);
        // Synchronized lists are used because binder threads, the worker threads and the receiver
        // all change them.
        curTasks = Collections.synchronizedList(new ArrayList<String>());
        pausedTasks = Collections.synchronizedList(new ArrayList<String>());
        failedTasks = Collections.synchronizedList(new ArrayList<String>());

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The FLAG_SYSTEM bit of this app's own ApplicationInfo decides which uninstall path
            // uninstallApp takes.
            boolean isSystemApp = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            if (isSystemApp) {
                isSysApp = true;
            }
            Log.d(TAG, "isSysApp " + isSysApp);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        IntentFilter pf = new IntentFilter();
        pf.addAction(Intent.ACTION_PACKAGE_ADDED);
        pf.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pf.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pf.addAction("h3service.install.app");
        pf.addAction("h3service.install.sys.app");
        pf.addAction("h3service.install.app.app");
        // Package broadcasts carry data with the package scheme, and an intent with data matches
        // only a filter that names its scheme.
        pf.addDataScheme("package");
        registerReceiver(packageReceiver, pf);

        // clear old files
        downloadExecutor.submit(new ClearOldFilesTask());
    }

    @Override
	public void onDestroy() {
		// shutdownNow interrupts the running workers and drops any queued tasks before the shared
		// state below is cleared.
		super.onDestroy();
		Log.d(TAG, "onDestroy");
        if (downloadDir != null) {
            downloadDir.setLength(0);
            downloadDir = null;
        }
        // This pairs with the registerReceiver call in onCreate.
        unregisterReceiver(packageReceiver);
		downloadExecutor.shutdownNow();
		installExecutor.shutdownNow();
		statusExecutor.shutdownNow();
		running.set(false);
		installing.set(false);
		pendingPackageChange.set(false);
		curTasks.clear();
        failedTasks.clear();
        apkPaths.clear();
		downloadExecutor = null;
        installExecutor = null;
        running = null;
        installing = null;
        pendingPackageChange = null;
        curTasks = null;
        failedTasks = null;
        apkPaths = null;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Runs on every start command, so each start request puts the service into the foreground
        // again under notification id 1.
        startForegroundCompat();
        return super.onStartCommand(intent, flags, startId);
    }

    private void silentUninstall(String packageName) {}
    private void uninstallApp(String packageName) {
        // A system app goes through silentUninstall; otherwise the platform's uninstall screen is
        // opened for the user to confirm.
        if (isSysApp) {
            silentUninstall(packageName);
        }
        else {
            String packageURI = String.format("package:%s", packageName);
            Uri packageUri = Uri.parse(packageURI);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            // NEW_TASK is needed to start an activity from a service context.
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(uninstallIntent);
        }
    }

    /**
     * Runs on the download thread, so the run submitted in onCreate finishes before the first
     * download, and a later clearOldF waits behind downloads already queued.
     */
    class ClearOldFilesTask implements Runnable {

        @Override
        public void run() {
            File downloadDirFile = new File(downloadDir.toString());
            if (!downloadDirFile.exists()) {
                downloadDirFile.mkdir();
            }
            else {
                // deleteFileTree removes every file under the folder but leaves the directories
                // themselves in place.
                deleteFileTree(downloadDirFile);
            }
            Log.d(TAG, "ClearOldFTask over");
        }
    }

    private void deleteFileTree(File file) {
        Log.d(TAG, "emptyF " + file);
        if (file.isFile()) {
            file.delete();
        }
        else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFileTree(f);
            }
        }
    }

    /**
     * Below API 18 the service enters the foreground directly; from 18 on it first starts
     * KeepAliveService, which uses the same notification id 1.
     */
    private void startForegroundCompat() {
                // 4.3以下系统, 普通方法启动
                if (Build.VERSION.SDK_INT < 18) {
                    // service持有进程的前台优先级
                    startForeground(1, new Notification());
                    return;
                } else {
                    // 先启动KeepAliveService, 再进入前台
                    startService(new Intent(this, KeepAliveService.class));
                    startForeground(1, new Notification());
                    return;
                }
            }

    private void installApk(String apkPath) {
        // The installer is started with the application context from AppMain instead of the
        // service context.
        Context ctx = AppMain.ctx();
        File file = new File(apkPath);
        SystemUtils.installApk(ctx, file);
    }

    class DownloadTask implements Runnable {

        String apkUrl;
        String taskId;
        public DownloadTask(String taskId, String apkUrl) {
            this.taskId = taskId;
            this.apkUrl = apkUrl;
        }

        @Override
        public void run() {
            // cancel
            if (!running.get()) {
                Log.d(TAG, "app cancel task");
                return;
            }
            // A task skipped here returns before cleanup, so no status callback is sent for it.
            if (curTasks.indexOf(taskId) < 0) {
                Log.d(TAG, String.format("Task %s cancel", taskId));
                return;
            }

            ResponseBody httpresp = null;
            InputStream is = null;
            FileOutputStream fos = null;
            File destFile = null;
            boolean ok = false;
            try {
                File downloadDirFile = new File(downloadDir.toString());
                if (!downloadDirFile.exists()) {
                    if (!downloadDirFile.mkdir()) {
                        return;
                    }
                }
                int num;
                // Listeners learn which task is current before the request is made.
                synchronized (progressListeners) {
                num = progressListeners.beginBroadcast();
                try {
                for (int i=0; i< num; i++) {
                    IProgressListener listener = progressListeners.getBroadcastItem(i);
                    if (listener != null) {
                        listener.onUpdateCurTask(taskId);
                    }
                }
                } finally {
                progressListeners.finishBroadcast();
                }
                }

                // The file name is the text after the last slash, so a URL ending in
                // /apps/game.apk gives game.apk; a URL without a slash keeps its whole text, since
                // lastIndexOf returns -1 and the substring starts at 0.
                String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                destFile = new File(downloadDir.toString(), fileName);
                if (destFile.exists()) {
                    destFile.delete();
                }

                // Reads use a 1 MiB buffer, so progress is checked at most once per chunk.
                byte[] buf = new byte[1024*1024];
                int total = 0;

                MLog.d(TAG, "DownloadTask apkUrl " + apkUrl);
                try {
                    httpresp = HttpClient.getInstance().fetch(apkUrl);
                    is = httpresp.byteStream();
                } catch (Exception e) {
                    // goes on without a stream, so the read below fails
                    e.printStackTrace();
                    Log.e(TAG, "DownloadTask host err, next");
                }

                fos = new FileOutputStream(destFile);

                long size = httpresp.contentLength();
                int progress = -1;
                int done = 0;
                // read returns -1 at end of stream, which ends the loop just as removing the id
                // from curTasks does.
                while (curTasks.indexOf(taskId) >= 0 && (done = is.read(buf, 0, buf.length)) > 0) {
                    fos.write(buf, 0, done);
                    total += done;
                    // Float division before truncation: with size 5,000,000 and total 1,048,576
                    // the ratio is 0.2097, times 100 gives 20.97, cast to 20.
                    int curProgress = (int) ((total / (float) size) * 100);
                    // Listeners are told only when the whole-number percent changes, so at most
                    // about 101 progress broadcasts go out per download.
                    if (progress != curProgress) {
                        synchronized (progressListeners) {
                        num = progressListeners.beginBroadcast();
                        try {
                        for (int i=0; i< num; i++) {
                            IProgressListener listener = progressListeners.getBroadcastItem(i);
                            if (listener != null) {
                                listener.onProgress(taskId, curProgress);
                                // Each progress update also carries the current size of the
                                // running list.
                                listener.onUpdateTaskNum(curTasks.size());
                            }
                        }
                        } finally {
                        progressListeners.finishBroadcast();
                        }
                        }
                        progress = curProgress;
                    }
                }
                fos.flush();
                // a task paused or cancelled meanwhile is not installed
                ok = curTasks.indexOf(taskId) >= 0;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "");
            }
            finally {
                // Streams are closed whether or not the download succeeded, before cleanup
                // validates or deletes the file.
                Log.d(TAG, "release thread");
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                if (httpresp != null) {
                    httpresp.close();
                }
            }
            // cleanup runs after the finally block so the file is fully closed before it is
            // validated.
            cleanup(destFile, ok);
        }

        /**
         * Only a download that ran to the end with its id still active and passes isApkValid is
         * queued for install, keyed by the task id; any other outcome removes the id from both
         * lists, deletes the file and sends a false status for the task id.
         */
        private void cleanup(File destFile, boolean ok) {
            String absPath = destFile == null ? null : destFile.getAbsolutePath();
            if (ok && SystemUtils.isApkValid(absPath)) {
                installExecutor.submit(new InstallTask(taskId, absPath, true));
            }
            else {
                curTasks.remove(taskId);
                pausedTasks.remove(taskId);
                if (destFile != null && destFile.exists()) {
                    destFile.delete();
                }
                Log.e(TAG, String.format("Task %s download err, remove it", taskId));
                notifyStatus(taskId, false, null);
            }
        }
    }

    class InstallTask implements Runnable {
        String packageName;
        String apkPath;
        boolean install;
        public InstallTask (String packageName, String apkPath, boolean install) {
            this.packageName = packageName;
            this.apkPath = apkPath;
            this.install = install;
        }

        @Override
        public void run() {
            // Records the file to delete once the receiver sees the package installed.
            apkPaths.put(packageName, apkPath);
            // set pendingPackageChange
            pendingPackageChange.set(true);
            if (install) {
                installApk(apkPath);
            }
            else {
                uninstallApp(packageName);
            }
            // Sent right after the hand-off, before the platform reports the result; the receiver
            // later sends the true status.
            notifyStatus(packageName, false, null);

            //remove currentTask
            curTasks.remove(packageName);
            // The id leaves the lists once the installer has been started, not when the install
            // completes.
            pausedTasks.remove(packageName);
            Log.d(TAG, String.format("Task %s over, remove it", packageName));
        }
    }

    /**
     * Enters the foreground with the same id 1 as H3Service, then leaves it with its notification
     * removed and stops itself.
     */
    public static class KeepAliveService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

    }

    /**
     * Each listener's RemoteException is caught separately, so one failing listener does not stop
     * the rest from receiving the status.
     */
    private void notifyStatus(String packageName, boolean isUpdate, String apkPath) {
		synchronized (progressListeners) {
		int num = progressListeners.beginBroadcast();
		for (int i = 0; i < num; i++) {
			IProgressListener listener = progressListeners.getBroadcastItem(i);
			if (listener != null) {
				try {
					listener.onStatus(packageName, isUpdate, apkPath);
				} catch (RemoteException e) {
					e.printStackTrace();
					Log.e(TAG, "");
				}
			}
		}
		progressListeners.finishBroadcast();
		}
    }

	/**
	 * Explicit intent that clients use to start or bind this service.
	 */
	public static Intent getStartIntent(Context ctx) {
		return new Intent(ctx, H3Service.class);
	}

}
