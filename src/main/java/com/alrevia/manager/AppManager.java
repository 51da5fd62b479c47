/*
 * Keeps one process-wide manager that reads app data from the local database on worker threads and
 * pushes the results to registered list callbacks. Most public methods wrap their work in a
 * Runnable handed to the inherited submitTask. Each task then loops over the first listenerCount
 * entries of appListeners while locked on the manager, the same lock that add, remove and destroy
 * use. Two receivers registered in the constructor turn package add, replace and remove events
 * into stored status changes, and turn connectivity changes into onFinished calls. destroy
 * reverses the constructor and clears the singleton, so the next getInstance builds a new manager.
 */
package com.alrevia.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Log;

import com.alrevia.data.DataType;
import com.alrevia.data.serapp.Kind;
import com.alrevia.data.serapp.SerApp;
import com.alrevia.data.serapp.SimpleApp;
import com.alrevia.callback.AppListCallback;
import com.alrevia.callback.SerAppCallback;
import com.alrevia.task.AppSyncTask;
import com.alrevia.task.UpdateChecker;
import com.alrevia.services.H3Service;
import com.alrevia.utils.AppMain;
import com.alrevia.utils.SystemUtils;
import com.alrevia.utils.db.GreenDaoMgr;
import com.rendara.data.UpdateApp;
import com.rendara.session.LinkManager;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class AppManager extends LinkManager {
    private static final String TAG = AppManager.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and is not reset by destroy; LoadAppsTask reads it
     * directly to choose which kind query to run.
     */
    private static boolean searchByPackage;
    private static AppManager instance;
    /**
     * Set by ScanTask when the server answer is non-empty; once it is true, startScan returns
     * early, so a successful scan is not repeated for this instance.
     */
    private boolean updateUrlFound;
    private List<AppListCallback> appListeners;
    private SerAppCallback singleAppListener;
    /**
     * Bound for every notification loop; add and remove keep it equal to appListeners' size, and
     * destroy sets it to zero so loops that start afterwards do nothing.
     */
    private int listenerCount;
    /**
     * Set by startScan and cleared by ScanTask, so calls made while a scan is in progress are
     * ignored.
     */
    private boolean scanning = false;
    private Future<?> trafficFuture;
    private boolean trafficRunning = false;
    private TrafficTask trafficTask;
    private boolean showAllKinds;
    private boolean autoUpdate;

    /**
     * Runs only from getInstance, so the receivers are registered and the monitor service started
     * once for each manager created.
     */
    private AppManager() {
        this.appListeners = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, and a filter with no data scheme would not
        // match intents that carry data, so without this line the receiver would get nothing.
        filter.addDataScheme("package");
        AppMain.ctx().registerReceiver(packageReceiver, filter);

        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppMain.ctx().registerReceiver(connectivityReceiver, connectivityFilter);
        startMonitorService();
    }

    /**
     * The first call builds the manager, with its receivers and service. Later calls return that
     * same object until destroy sets instance back to null.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    private void startMonitorService() {
        AppMain.ctx().startService(H3Service.getStartIntent(AppMain.ctx()));
    }

    /**
     * Null or duplicate listeners are ignored, and after destroy the list is null, so this call
     * does nothing.
     */
    public synchronized void addOnAppListener(AppListCallback listener) {
        if (appListeners != null && listener != null) {
            if (appListeners.indexOf(listener) < 0) {
                appListeners.add(listener);
                listenerCount++;
            }
        }
    }

    public void loadApps(String kindName) {
        submitTask(new LoadAppsTask(this, kindName));
    }

    /**
     * Only listeners already present are removed, so listenerCount never drops below the list
     * size.
     */
    public synchronized void delOnAppListener(AppListCallback listener) {
        if (appListeners != null && listener != null) {
            if (appListeners.indexOf(listener) >= 0) {
                appListeners.remove(listener);
                listenerCount--;
            }
        }
    }

    public void loadKinds() {
        submitTask(new LoadKindsTask(this));
    }

    /**
     * Listeners are cleared under the manager lock, so a task that is already notifying finishes
     * its loop before the list goes away.
     */
    public void destroy() {
        synchronized (this) {
        if (appListeners != null) {
            appListeners.clear();
            appListeners = null;
        }
        listenerCount = 0;
        }
        singleAppListener = null;
        stopTrafficMonitor();
        AppMain.ctx().stopService(H3Service.getStartIntent(AppMain.ctx()));
        AppMain.ctx().unregisterReceiver(packageReceiver);
        AppMain.ctx().unregisterReceiver(connectivityReceiver);
        packageReceiver = null;
        connectivityReceiver = null;
        instance = null;
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For a data URI such as package:com.example.app this yields com.example.app.
            String pckName = intent.getData().getSchemeSpecificPart();
            Log.d(TAG, "onReceive " + action);
            Log.d(TAG, "packageName " + pckName);
            // A replaced package is stored as INSTALL, the same as a new one.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                InstallTask task = new InstallTask(pckName, DataType.INSTALL);
                submitTask(task);
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                InstallTask task = new InstallTask(pckName, DataType.UNINSTALL);
                submitTask(task);
            }
        }
    };

    private static class InstallTask implements Runnable {
        String pckName;
        DataType status;

        public InstallTask(String pckName, DataType status) {
            this.pckName = pckName;
            this.status = status;
        }

        @Override
        public void run() {
            // Both rows must exist. A package missing from either table is left untouched and
            // produces no callback.
            SimpleApp simpleApp = GreenDaoMgr.getInstance().querySimpleAppForPck(pckName);
            SerApp serApp = GreenDaoMgr.getInstance().querySerAppForPck(pckName);
            if (serApp == null || simpleApp == null) return;
            simpleApp.setStatus(status);
            serApp.setStatus(status);
            GreenDaoMgr.getInstance().updateSerApp(serApp);
            GreenDaoMgr.getInstance().updateSimpleApp(simpleApp);
        }
    }

    private static class LoadAppsTask implements Runnable {
        String kindName;
        private AppManager manager;

        public LoadAppsTask(AppManager manager, String kindName) {
            this.manager = manager;
            this.kindName = kindName;
        }

        public void release() {
            this.manager = null;
        }

        @Override
        public void run() {
            MLog.d(TAG, "exec LoadAppTask " + this.kindName);
            List<SimpleApp> apps = null;
            // true queries apps by kind through querySimpleAppsForKind, false through
            // querySimpleTypeAppsForKind; both take the same kind name.
            if (searchByPackage) {
                apps = GreenDaoMgr.getInstance().querySimpleAppsForKind(kindName);
            } else {
                apps = GreenDaoMgr.getInstance().querySimpleTypeAppsForKind(kindName);
            }
            // Holding the manager lock keeps add and remove from changing the list while it is
            // being walked.
            synchronized (manager) {
            for (int i = 0; i < manager.listenerCount; i++) {
                AppListCallback listener = manager.appListeners.get(i);
                listener.onSimpleAppList(apps);
            }
            }
            // Drops the manager reference once the callbacks have run.
            release();
        }
    }

    private static class LoadKindsTask implements Runnable {
        private AppManager manager;

        public LoadKindsTask(AppManager manager) {
            this.manager = manager;
        }

        public void release() {
            this.manager = null;
        }

        @Override
        public void run() {
            List<Kind> kindList = GreenDaoMgr.getInstance().queryKindList();
            // A null result means listeners get no onKindList call at all.
            if (kindList == null) return;
            boolean showAll = this.manager.isShowAllKinds();
            // Unless showAllKinds is set, the first kind is dropped before notifying: for example
            // [A, B, C] becomes [B, C]. An empty list is passed on as is.
            if (!showAll && kindList.size() > 0) {
                kindList.remove(0);
            }
            synchronized (manager) {
            for (int i = 0; i < manager.listenerCount; i++) {
                AppListCallback listener = manager.appListeners.get(i);
                listener.onKindList(kindList);
            }
            }
            release();
        }
    }

    private static class ScanTask implements Runnable {
        /**
         * Held weakly, so a queued scan does not keep a destroyed manager alive; run stops if the
         * manager is already gone.
         */
        private final WeakReference<AppManager> managerRef;

        public ScanTask(AppManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void run() {
            AppManager manager = managerRef.get();
            if (manager == null) {
                MLog.e(TAG, "ScanSerAppTask ExActCls null");
                return;
            }
            // up to six attempts until a non-empty answer arrives
            int getTimes = 0;
            String valStr;
            do {
                valStr = manager.requestData("1-1-5");
                if (!TextUtils.isEmpty(valStr))
                    break;
            } while (getTimes++ < 5);
            Log.d(TAG, String.format("ScanSerAppTask valStr = %s", valStr));
            AppSyncTask task = new AppSyncTask();
            // The answer is parsed even when every attempt came back empty.
            task.parseSerApps(valStr);
            task.stop();
            // An empty answer leaves this false, so a later startScan can try again.
            manager.updateUrlFound = !TextUtils.isEmpty(valStr);
            // Reloads kinds after parsing, so listeners see the freshly synced data.
            manager.loadKinds();
            //更新本身
            SerApp serApp = GreenDaoMgr.getInstance().querySerAppForPck(AppMain.ctx().getPackageName());
            // Only when this app's own stored row has status UPDATE does it start a download of
            // its stored URL.
            boolean shouldUpdate = serApp != null && serApp.getStatus() == DataType.UPDATE;
            if (shouldUpdate) {
                UpdateApp updateApp = new UpdateApp();
                updateApp.setPackageName(serApp.getPackagename());
                updateApp.setUrl(serApp.getUrl());
                manager.startDownload(AppMain.ctx(), updateApp);
            }
            // Cleared only after a possible download has started, so startScan stays blocked for
            // the whole scan.
            manager.scanning = false;
            // The rest only logs each kind and its apps; it changes no state.
            List<Kind> kindList = GreenDaoMgr.getInstance().queryKindList();
            for (Kind kind : kindList) {
                List<SimpleApp> apps = GreenDaoMgr.getInstance().querySimpleAppsForKind(kind.getName());
                Log.d(TAG, kind.getName());
                for (SimpleApp simpleApp : apps) {
                    Log.d(TAG, simpleApp.toString());
                }
            }
        }
    }

    private static class SerAppTask implements Runnable {
        private final WeakReference<AppManager> managerRef;
        private final String pckName;

        public SerAppTask(AppManager manager, String pckName) {
            this.managerRef = new WeakReference<>(manager);
            this.pckName = pckName;
        }

        @Override
        public void run() {
            AppManager manager = managerRef.get();
            if (manager == null) return;
            SerApp serApp = GreenDaoMgr.getInstance().querySerAppForPck(pckName);
            // The query result is passed on as is. The callback runs on the worker thread, not the
            // caller's.
            if (manager.singleAppListener != null) {
                manager.singleAppListener.onSerApp(serApp);
            }
        }
    }

    private static class TrafficTask implements Runnable {
        /**
         * Cleared by release, which stopTrafficMonitor calls, so the loop exits at its next check.
         */
        private boolean running;
        private AppManager manager;

        public TrafficTask(AppManager manager) {
            this.manager = manager;
        }

        public void release() {
            this.running = false;
            this.manager = null;
        }

        @Override
        public void run() {
            try {
                StringBuilder sb = new StringBuilder();
                long lastRxBytes = 0;
                long lastTime = 0;
                running = true;
                while (true) {
                    if (!running) break;
                    long rxBytes = TrafficStats.getTotalRxBytes();
                    long time = System.currentTimeMillis();
                    // Bytes received since the previous tick. lastRxBytes and lastTime are read
                    // together, so each tick measures over the real elapsed interval.
                    long speed = (rxBytes - lastRxBytes);
                    if (speed == 0 || (time - lastTime) == 0) {
                    } else {
                        // Bytes per millisecond times 1000, then divided by 1024, gives KB/s using
                        // integer division. For example, 2,048,000 bytes over 1000 ms gives 2000,
                        // which is 1000 or more, so it prints 2000/1024.0 = 1.953125 as
                        // "1.95MB/S"; 512,000 bytes over 1000 ms gives "500KB/S".
                        speed = speed / (time - lastTime) * 1000 / 1024;
                        if (speed < 1000) {
                            sb.append(speed).append("KB/S");
                        } else {
                            DecimalFormat df = new DecimalFormat("#.##");
                            sb.append(df.format(speed / 1024.0)).append("MB/S");
                        }
                    }
                    // Listeners are notified on every tick, and receive an empty string when the
                    // speed was zero or no time had passed.
                    synchronized (manager) {
                    for (int i = 0; i < manager.listenerCount; i++) {
                        AppListCallback listener = manager.appListeners.get(i);
                        listener.onMessage(sb.toString());
                    }
                    }
                    sb.setLength(0);
                    lastTime = time;
                    lastRxBytes = rxBytes;
                    // Cancelling the future interrupts this sleep; the exception is caught and the
                    // finally block releases the task.
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs however the loop ends, so the flag is cleared and the manager reference
                // dropped even after an interrupt.
                release();
            }
        }
    }

    /*for app connectivity changed*/
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Reports network availability to all list listeners on every connectivity broadcast,
        // whatever the action.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, action);
            boolean success = SystemUtils.isNetworkAvailable();
            // Locks on the outer manager, the same monitor that add, remove and the tasks use.
            synchronized (AppManager.this) {
            for (int i = 0; i < listenerCount; i++) {
                AppListCallback listener = appListeners.get(i);
                listener.onFinished(success);
            }
            }
        }
    };

    /**
     * Does nothing while a scan runs or after a scan has returned data.
     */
    public void startScan() {
        if (scanning || updateUrlFound) return;
        scanning = true;
        submitTask(new ScanTask(this));
    }

    public void startTrafficMonitor() {
        if (trafficRunning) return;
        // Clears any task or future left from an earlier run before a new one is stored.
        stopTrafficMonitor();
        trafficRunning = true;
        // The future is kept so stopTrafficMonitor can cancel it and interrupt the sleeping loop.
        trafficFuture = submitTask(trafficTask = new TrafficTask(this));
    }

    public void stopTrafficMonitor() {
        // Cleared first, so startTrafficMonitor can start a new loop right after this returns.
        trafficRunning = false;
        if (trafficTask != null) {
            trafficTask.release();
            trafficTask = null;
        }
        if (trafficFuture != null) {
            trafficFuture.cancel(true);
            trafficFuture = null;
        }
    }

    /**
     * Only one single-app listener is kept; a new one replaces the old, and null turns callbacks
     * off.
     */
    public void setOnSingleAppListener(SerAppCallback singleListener) {
        this.singleAppListener = singleListener;
    }

    public void loadSerApp(String packageName) {
        submitTask(new SerAppTask(this, packageName));
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void loadSimpleApp(String pckName) {
        submitTask(new SimpleAppTask(this, pckName));
    }

    private static class SimpleAppTask implements Runnable {
        private AppManager manager;
        private final String pckName;

        public SimpleAppTask(AppManager manager, String pckName) {
            this.manager = manager;
            this.pckName = pckName;
        }

        public void release() {
            this.manager = null;
        }

        @Override
        public void run() {
            SimpleApp simpleApp = GreenDaoMgr.getInstance().querySimpleAppForPck(pckName);
            // Like the list tasks, it notifies under the manager lock and then drops its
            // reference.
            synchronized (manager) {
            for (int i = 0; i < manager.listenerCount; i++) {
                AppListCallback listener = manager.appListeners.get(i);
                listener.onSimpleApp(simpleApp);
            }
            }
            release();
        }
    }

    /**
     * This writes the static field, so the setting applies to every instance.
     */
    public void setSearchByPackage(boolean search){
        this.searchByPackage = search;
    }

    public boolean isSearchByPackage(){
       return searchByPackage;
    }

    public boolean isShowAllKinds() {
        return showAllKinds;
    }

    public void checkUpdate(Context context) {
        submitTask(new UpdateCheckTask(this, context));
    }

    public void setShowAllKinds(boolean showAllKinds) {
        this.showAllKinds = showAllKinds;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * Holds the caller's Context until release, which the finally block always reaches.
     */
    static private class UpdateCheckTask implements Runnable {
        private Context context;
        private AppManager manager;

        public UpdateCheckTask(AppManager manager, Context context) {
            this.manager = manager;
            this.context = context;
        }

        public void release() {
            this.context = null;
            this.manager = null;
        }

        @Override
        public void run() {
            String jsonStr = null;
            try {
                int getTimes = 0;
                // getTimes++ < 3 compares before incrementing, so this loop makes at most four
                // requests: one first try plus three retries.
                do {
                    jsonStr = OKHttpUtils.getIns().getUrlStr(String.format("%s/static/ug2ydw78/20229/update.json", HostUtil.Ins().getCurDataHost()));
                    if (!TextUtils.isEmpty(jsonStr))
                        break;
                } while (getTimes++ < 3);
                MLog.d(TAG, "jsonStr=" + jsonStr);
                UpdateChecker updateChecker = new UpdateChecker();
                // Parses whatever came back, which may be empty after four failed requests; any
                // exception is caught below and only printed.
                updateChecker.parseUpdates(jsonStr);
                String url = updateChecker.getDownloadUrl();
                Log.i(TAG, "更新連接" + url);
                UpdateApp updateApp = new UpdateApp();
                updateApp.setPackageName(AppMain.ctx().getPackageName());
                updateApp.setUrl(url);
                // Starts a download for this app's own package with the URL taken from the parsed
                // update data.
                manager.startDownload(context, updateApp);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

}
