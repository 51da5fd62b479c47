/*
 * Keeps a client session with a remote API. It stores the device and app settings passed to init
 * and runs a background login loop on a fixed pool of threads, reporting results to registered
 * listeners. login submits an InitTask, which builds a signed REGCls request, serializes it with a
 * Gson version chosen by device type and method, posts it to the current API host and moves
 * between method strings depending on each reply. Replies that list update apps call
 * startDownload, which runs one DownloadTask per package name; that task saves the file and passes
 * it to a listener once the package check and length match. Listener lists, their counts and the
 * task maps are plain fields that both caller threads and pool threads read, and init must run
 * before login.
 */
package com.rendara.session;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rendara.R;
import com.rendara.parse.ActLoginParser;
import com.rendara.parse.AppListParser;
import com.rendara.parse.ResponseParser;
import com.rendara.data.Dev;
import com.rendara.data.Params;
import com.rendara.data.REGCls;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.FileLog;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

public class LinkManager {

    private static final String TAG = "a";
        /**
         * Semicolon-separated hosts from init; InitTask splits them on ';' and adds each one after
         * the hosts stored in AppAdapter.
         */
        private String extraHosts;
        private ExecutorService executor;
        private UsrInfo userInfo;
        private HostUtil hostUtil;
        private Dev dev;
        /**
         * The current login task and its future, replaced together by login and cleared together
         * by cancelTasks; login treats either being set, together with a successful login, as a
         * loop that is still running.
         */
        private InitTask initTask;
        private Future<?> initFuture;
        /**
         * Each count is raised and lowered together with its list by the add and del methods; the
         * loops in InitTask and DownloadTask iterate up to these counts rather than the list
         * sizes.
         */
        private int actListenerCount;
        private int tokenListenerCount;
        private int speedListenerCount;
        private List<OnActListener> actListeners;
        private List<OnTokenListener> tokenListeners;
        private List<OnSpeedListener> speedListeners;
        /**
         * Keyed by package name, so one download per package is tracked at a time; startDownload
         * overwrites an entry once its task is no longer active.
         */
        private ArrayMap<String, DownloadTask> downloadTasks = new ArrayMap<>();
        private ArrayMap<String, Future<?>> downloadFutures = new ArrayMap<>();
        /**
         * Read at the top of every pass of the InitTask loop; when it is true, the loop cancels
         * the tasks and returns.
         */
        private boolean inBackground = false;
        /**
         * Set by the first init call; later init calls are ignored, and login throws while it is
         * still false.
         */
        private boolean inited;

        /**
         * Takes the shared UsrInfo, HostUtil and Dev instances, so values written here are seen by
         * any other user of those singletons; the ten-thread pool is shared by login loops,
         * downloads and submitTask.
         */
        protected LinkManager() {
            userInfo = UsrInfo.Ins();
            hostUtil = HostUtil.Ins();
            dev = Dev.Ins();
            actListeners = new ArrayList<>();
            tokenListeners = new ArrayList<>();
            speedListeners = new ArrayList<>();
            executor = Executors.newFixedThreadPool(10);
        }

        /**
         * Null and duplicate listeners (by equals, through indexOf) are ignored, so the count
         * grows only when the list does, and the count stays equal to the list size.
         */
        public void addActListener(OnActListener listener) {
            if (listener != null && actListeners != null) {
                if (actListeners.indexOf(listener) < 0) {
                    actListeners.add(listener);
                    ++actListenerCount;
                }
            }
        }

        /**
         * Follows the same null and duplicate rules as addActListener.
         */
        public void addSpeedListener(OnSpeedListener listener) {
            if (listener != null && speedListeners != null) {
                if (speedListeners.indexOf(listener) < 0) {
                    speedListeners.add(listener);
                    ++speedListenerCount;
                }
            }
        }

        /**
         * When both the user ID and the token are non-empty, a new listener gets the current
         * headers at once, on the caller's thread, before it is added; otherwise it first hears of
         * them after a later successful 1-1-3 reply.
         */
        public void addTokenListener(OnTokenListener listener) {
            if (listener != null && tokenListeners != null) {
                if (tokenListeners.indexOf(listener) < 0) {
                    MLog.d(TAG, "");
                    String usrID = userInfo.getUsrID();
                    String usrTOKEN = userInfo.getUsrTOKEN();
                    if (!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrTOKEN)) {
                        // Header names are the first two entries of VAL.HEADER_KEYS, the same pair
                        // the 1-1-3 branch of InitTask builds for token listeners.
                        ArrayMap<String, String> headers = new ArrayMap<>();
                        headers.put(VAL.HEADER_KEYS[0], userInfo.getUsrID());
                        headers.put(VAL.HEADER_KEYS[1], userInfo.getUsrTOKEN());
                        listener.onToken(headers);
                    }

                    tokenListeners.add(listener);
                    ++tokenListenerCount;
                }
            }
        }

        /**
         * Removes by equals and lowers the count only when the listener was present, so the count
         * never drifts below the list size.
         */
        public void delActListener(OnActListener listener) {
            if (listener != null && actListeners != null) {
                if (actListeners.indexOf(listener) >= 0) {
                    actListeners.remove(listener);
                    --actListenerCount;
                }
            }
        }

        public void delSpeedListener(OnSpeedListener listener) {
            if (listener != null && speedListeners != null) {
                if (speedListeners.indexOf(listener) >= 0) {
                    speedListeners.remove(listener);
                    --speedListenerCount;
                }
            }
        }

        public void delTokenListener(OnTokenListener listener) {
            if (listener != null && tokenListeners != null) {
                if (tokenListeners.indexOf(listener) >= 0) {
                    tokenListeners.remove(listener);
                    --tokenListenerCount;
                }
            }
        }

        /**
         * Runs synchronously on the caller's thread. It builds a fresh signed request for the
         * method, serializes it with the same version rules as the login loop, and returns
         * whatever getJsonUrlStr gives back from the current API host.
         */
        public String requestData(String method) {
            REGCls regCls = this.genCommonRegCls(method);
            String regJson = this.serializeRequest(method, regCls);
            MLog.d(TAG, String.format("method=%s regJson -> %s", method, regJson));
            String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), regJson);
            MLog.d(TAG, String.format("method=%s valStr -> %s", method, valStr));
            return valStr;
        }

        /**
         * Only the first call has an effect. It copies the settings into the Dev and UsrInfo
         * singletons and removes five stored update and notice keys from AppAdapter, so values
         * saved earlier under those keys are dropped.
         */
        public void init(Context context, String hosts, String appid, String key, String confName, String pvd, String contentTag, boolean showTips, int devtype) {
            if (!inited) {
                this.extraHosts = hosts;
                this.dev.setDevType(devtype);
                this.dev.setAppID(appid);
                this.dev.setAppKey(key);
                this.dev.setProvider(pvd);
                this.dev.setContentTag(contentTag);
                this.dev.setShowTips(showTips);
                this.userInfo.setConfName(confName);
                AppAdapter adapter = AppAdapter.getInstance(context);
                adapter.remove("KEY_USR_REFUSE_UPDATE");
                adapter.remove("KEY_EX_NEED_CHECK_UPDATE_TIPS");
                adapter.remove("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
                adapter.remove("KEY_NOTICE_TIME");
                adapter.remove("KEY_NOTICE");

                inited = true;
            }
        }

        /**
         * Releasing the task first clears its active flag, so a running loop stops at its next
         * check; cancelling the future with interruption also breaks a sleep. InitTask calls this
         * on itself when it ends, and afterwards login will start a new loop.
         */
        private void cancelTasks() {
            if (initTask != null) {
                initTask.release();
                initTask = null;
            }
            if (initFuture != null) {
                initFuture.cancel(true);
                initFuture = null;
            }
        }

        /**
         * A new task starts only when the package has no tracked task or its task has finished,
         * because reset clears the active flag. For example, if two replies list the same package
         * while the first download is still running, only one task is started.
         */
        public void startDownload(Context context, UpdateApp app) {
            String pname = app.getPackageName();
            DownloadTask updateTask = this.downloadTasks.get(pname);
            boolean start = updateTask == null;
            if (!start) {
                start = !updateTask.isActive();
            }
            if (start) {
                this.downloadFutures.remove(pname);
                Future<?> future = downloadFutures.get(pname);
                if (future != null) {
                    future.cancel(true);
                    this.downloadFutures.remove(pname);
                }

                // The task and its future are stored under the package name so that the next call
                // can see whether the download is still active.
                DownloadTask downloadTask = new DownloadTask(app, context, this);
                future = this.executor.submit(downloadTask);
                this.downloadTasks.put(pname, downloadTask);
                this.downloadFutures.put(pname, future);
            }
        }

        /**
         * Fills the params from the current UsrInfo and Dev values and adds a fresh nonce. It then
         * takes the signature from index 0 and the time from index 1 of CYUtil.genS(method), so
         * every call produces a new signed request.
         */
        public REGCls genCommonRegCls(String method) {
            REGCls regCls = new REGCls();
            Params params = new Params();
            params.setClient_id(this.userInfo.getUsrID());
            params.setPassword(this.userInfo.getUsrPS());
            params.setSn(this.userInfo.getUsrSN());
            params.setToken(this.userInfo.getUsrTOKEN());
            params.setHardware(this.dev.getHardware());
            params.setVersion(this.dev.getVerCode());
            params.setDevice_id(this.userInfo.getUsrMAC());
            com.rendara.data.System system = new com.rendara.data.System();
            system.setFrom(this.dev.getAppID());
            system.setVersion("V1");
            system.setNonce(Utils.genNonceStr());
            regCls.setMethod(method);
            regCls.setSystem(system);
            regCls.setParams(params);
            String[] s = CYUtil.genS(method);
            regCls.getSystem().setTime(s[1]);
            regCls.getSystem().setSign(s[0]);
            MLog.d(TAG, String.format("genCommonREGClsForMethod method=%s regCls -> %s", method, regCls));
            return regCls;
        }

        // The Gson version selects which fields of the request are serialized.
        private String serializeRequest(String method, REGCls regCls) {
            // For the two device-type codes tested here, version 2.0 is used whatever the method
            // is.
            int devType = Dev.Ins().getDevType();
            boolean tv = devType == 17177172 || devType == 17177173;
            Gson gson;
            if (tv) {
                gson = (new GsonBuilder()).setVersion(2.0D).create();
                return gson.toJson(regCls);
            } else {
                // Maps the method string to a small id; a method not listed keeps -1 and falls to
                // the default, version 1.3.
                byte methodId = -1;
                switch (method) {
                    case "1-1-13":
                        methodId = 3;
                        break;
                    case "1-1-6":
                        methodId = 2;
                        break;
                    case "1-1-3":
                        methodId = 1;
                        break;
                    case "1-1-2":
                        methodId = 0;
                }

                switch (methodId) {
                    case 0:
                        // For 1-1-2 the version depends on the credentials: 1.2 when both the user
                        // ID and password are set, 1.1 otherwise. For example, an ID with an empty
                        // password gives 1.1.
                        if (!TextUtils.isEmpty(this.userInfo.getUsrID()) && !TextUtils.isEmpty(this.userInfo.getUsrPS())) {
                            gson = (new GsonBuilder()).setVersion(1.2D).create();
                        } else {
                            gson = (new GsonBuilder()).setVersion(1.1D).create();
                        }
                        break;
                    case 1:
                        gson = (new GsonBuilder()).setVersion(1.3D).create();
                        break;
                    case 2:
                        gson = (new GsonBuilder()).setVersion(1.4D).create();
                        break;
                    case 3:
                        gson = (new GsonBuilder()).setVersion(1.5D).create();
                        break;
                    default:
                        gson = (new GsonBuilder()).setVersion(1.3D).create();
                }

                return gson.toJson(regCls);
            }
        }

        /**
         * Returns true without starting anything when login has already succeeded and a task or
         * future is still recorded. Otherwise it cancels any earlier loop, submits a new one and
         * returns false, so false means a loop was started, not that login failed.
         */
        public boolean login(Context context, boolean refresh) {
            if (!this.inited) {
                throw new IllegalArgumentException("must first call init method");
            } else if (userInfo.isLoginOk() && (initFuture != null || initTask != null)) {
                return true;
            } else {
                this.cancelTasks();

                this.initTask = new InitTask(this, context, refresh);
                this.initFuture = this.executor.submit(this.initTask);
            }

            return false;
        }

        /**
         * Runs any work on the same ten-thread pool used by login and downloads; a null task gives
         * null instead of a future.
         */
        public Future<?> submitTask(Runnable task) {
            return task != null ? this.executor.submit(task) : null;
        }

        /**
         * The login loop run on the pool; it keeps a back-reference to the manager and reads and
         * writes the manager's fields directly.
         */
        private static class InitTask implements Runnable {
            /**
             * Cleared by release; the loop checks it after every pass and stops once it is false.
             */
            private boolean active;
            private Context context;
            private boolean refresh;
            private LinkManager manager;

            public InitTask(LinkManager manager, Context context, boolean refresh) {
                this.manager = manager;
                this.active = true;
                this.refresh = refresh;
                this.context = context;
            }

            /**
             * Drops the context and manager and clears active; after this, run must not
             * dereference manager again, which is why the loop checks active before its next pass.
             */
            public void release() {
                this.context = null;
                this.manager = null;
                this.active = false;
            }

            /**
             * Any exception ends the loop, including the InterruptedException thrown when
             * cancelTasks interrupts a sleep, and the finally block always releases the task.
             */
            public void run() {
                try {
                    String initMethod = null;
                    Dev.Ins().checkHardware(context);

                    // Hosts stored in AppAdapter are added by index first and the extra hosts from
                    // init are appended afterwards, so the stored hosts come first in HostUtil.
                    List<String> apiHost = AppAdapter.getInstance(context).getHost();

                    HostUtil hostUtil = HostUtil.Ins();
                    int hn = apiHost.size();
                    for (int i = 0; i < hn; i++) {
                        hostUtil.addApiHost(i, apiHost.get(i));
                    }

                    if (!TextUtils.isEmpty(this.manager.extraHosts)) {
                        String[] hosts = this.manager.extraHosts.split(";");
                        for (String host : hosts) {
                            hostUtil.addApiHost(host);
                        }
                    }

                    // A fresh login resets the user info and reloads the saved values; a refresh
                    // keeps the values already in memory.
                    if (!refresh) {
                        this.manager.userInfo.reset();
                        this.manager.userInfo.readUserInfo(this.context);
                    }

                    // This one request object is reused on every pass; each pass refreshes only
                    // the method, credentials, token, time, signature and nonce.
                    com.rendara.data.Params params = new com.rendara.data.Params();
                    params.setDevice_id(this.manager.userInfo.getUsrMAC());
                    params.setSn(this.manager.userInfo.getUsrSN());
                    params.setClient_id(this.manager.userInfo.getUsrID());
                    params.setPassword(this.manager.userInfo.getUsrPS());
                    params.setVersion(Dev.Ins().getVerCode());
                    params.setHardware(Dev.Ins().getHardware());
                    com.rendara.data.System system = new com.rendara.data.System();
                    system.setFrom(this.manager.dev.getAppID());
                    system.setVersion("V1");
                    REGCls regCls = new REGCls();
                    regCls.setSystem(system);
                    regCls.setParams(params);

                    int devType = this.manager.dev.getDevType();
                    int i;
                    OnActListener listener;
                    // For this device type no server call is made. The package name fills every
                    // credential field, login is marked ok, each activation listener gets a null
                    // message, and the task cancels itself.
                    if (devType == 17177171) {
                        String tmp = this.context.getPackageName();
                        this.manager.userInfo.setLoginOk(true);
                        this.manager.userInfo.setUsrSN(tmp);
                        this.manager.userInfo.setUsrTOKEN(tmp);
                        this.manager.userInfo.setUsrPS(tmp);
                        this.manager.userInfo.setUsrID(tmp);

                        for (i = 0; i < this.manager.actListenerCount; ++i) {
                            listener = this.manager.actListeners.get(i);
                            if (listener != null) {
                                listener.onAct(this.manager.userInfo.isLoginOk(), null);
                            }
                        }

                        this.manager.cancelTasks();
                    } else {
                        // The starting method depends on the device type: 1-1-9 for this code and
                        // 1-1-2 for every other; replies can later move the loop between methods.
                        if (devType == 17177173) {
                            initMethod = "1-1-9";
                        } else {
                            initMethod = "1-1-2";
                        }

                        String method = initMethod;
                        ArrayMap<String, String> headers = new ArrayMap<>();
                        ActLoginParser actLoginParser = new ActLoginParser(context);
                        // retryCountHeader only feeds the debug log; errCount counts consecutive
                        // empty replies and is reset by any non-empty one.
                        int retryCountHeader = 0;
                        int errCount = 0;

                        while (true) {
                            // Checked on every pass so that the loop ends when the manager is
                            // flagged as in the background.
                            if (this.manager.inBackground) {
                                MLog.e(LinkManager.TAG, "app switch background, stop thread");
                                this.manager.cancelTasks();
                                return;
                            }

                            ++retryCountHeader;
                            MLog.d(LinkManager.TAG, String.format("retryCountHeadet=%d", retryCountHeader));
                            // Every pass gets a new signature, time and nonce. The credentials and
                            // token are read again because UsrInfo can change between passes, for
                            // example through the reset and reload in the 1-1-2 branch.
                            String[] s = CYUtil.genS(method);
                            params.setClient_id(this.manager.userInfo.getUsrID());
                            params.setPassword(this.manager.userInfo.getUsrPS());

                            system.setTime(s[1]);
                            system.setSign(s[0]);
                            system.setNonce(Utils.genNonceStr());
                            params.setToken(this.manager.userInfo.getUsrTOKEN());
                            regCls.setMethod(method);

                            // The serialized request is posted to the current API host; common
                            // holds the reply body, and the combined text is kept for the failure
                            // log.
                            String responseStr = this.manager.serializeRequest(method, regCls);
                            String common = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), responseStr);
                            String responseLog = String.format("host=%s\nmethod=%s\njsonStr=%s\nvalStr=%s", HostUtil.Ins().getCurApiHost(), method, responseStr, common);
                            MLog.d(LinkManager.TAG, responseLog);
                            // On an empty reply, the fifth in a row makes the login methods move
                            // to the next API host, while 1-1-3 clears the login flag and falls
                            // back to the starting method. The counter then restarts, and the
                            // thread waits three seconds before the next pass. For example, the
                            // host switch comes on the fifth empty reply, after four waits.
                            if (TextUtils.isEmpty(common)) {
                                ++errCount;
                                if (errCount == 5) {
                                    if (method.equals("1-1-2") || method.equals("1-1-9")) {
                                        this.manager.hostUtil.switchNextApiHost();
                                    } else if (method.equals("1-1-3")) {
                                        this.manager.userInfo.setLoginOk(false);
                                        method = initMethod;
                                    }

                                    errCount = 0;
                                }

                                MLog.e(LinkManager.TAG, "server data empty, sleep");
                                Thread.sleep(3000L);
                            } else {
                                // Only the three methods this loop sends are mapped; any other
                                // string matches no case, and the pass just resets errCount.
                                byte methodId = -1;
                                switch (method) {
                                    case "1-1-2":
                                        methodId = 0;
                                        break;
                                    case "1-1-3":
                                        methodId = 1;
                                        break;
                                    case "1-1-9":
                                        methodId = 2;
                                }

                                List<UpdateApp> list;
                                int size;
                                switch (methodId) {
                                    // Handles the 1-1-2 reply. It is parsed once, then every
                                    // activation listener gets the result with a formatted
                                    // message, and any update apps in the reply are passed to
                                    // startDownload.
                                    case 0:
                                        ResponseParser responseParser = new ResponseParser(context);
                                        boolean error = false;
                                        responseParser.parse(common);

                                        for (i = 0; i < this.manager.actListenerCount; ++i) {
                                            listener = this.manager.actListeners.get(i);
                                            String msg = responseParser.getMessage();
                                            // An empty message together with the 503 error text in
                                            // the raw body is reported as "503".
                                            if (TextUtils.isEmpty(msg) && common.contains(this.context.getResources().getString(R.string.err_503))) {
                                                msg = "503";
                                            }

                                            // no message from this host: retry the login on the next host if one is left
                                            if (TextUtils.isEmpty(msg) && hostUtil.getCurApiHostIndex() + 1 < hostUtil.getApiHostNum()) {
                                                error = true;
                                                break;
                                            }

                                            // On a refresh, a failed login restores the saved user
                                            // info before the listeners are told.
                                            if (refresh && !this.manager.userInfo.isLoginOk()) {
                                                this.manager.userInfo.reset();
                                                this.manager.userInfo.readUserInfo(this.context);
                                            }

                                            this.manager.userInfo.setMsgStr(msg);
                                            Log.d(TAG, "InitTask msg " + msg);
                                            // The tip string is formatted with the ID, SN,
                                            // response code, message, MAC and hardware, in that
                                            // order.
                                            listener.onAct(this.manager.userInfo.isLoginOk(), this.context.getString(R.string.no_act_tips, new Object[]{this.manager.userInfo.getUsrID(), this.manager.userInfo.getUsrSN(), responseParser.getCode(), msg, this.manager.userInfo.getUsrMAC(), Dev.Ins().getHardware()}));
                                            list = responseParser.getUpdateApps();
                                            int updateSize = list == null ? 0 : list.size();

                                            // Downloads start inside the listener loop, so with
                                            // several listeners the same list reaches
                                            // startDownload more than once; startDownload skips
                                            // packages whose task is still active.
                                            for (int j = 0; j < updateSize; ++j) {
                                                UpdateApp userUpdateApp = list.get(j);
                                                this.manager.startDownload(context, userUpdateApp);
                                            }
                                        }

                                        responseParser.release();
                                        // The parser is already released at this point. The host
                                        // switches, and because the method is unchanged, the next
                                        // pass repeats 1-1-2 on the new host.
                                        if (error) {
                                            MLog.d(LinkManager.TAG, "switch host ,login again");
                                            hostUtil.switchNextApiHost();
                                            break;
                                        }

                                        // Failed logins write the host, method, request and reply
                                        // text to login_log_name.log through FileLog.
                                        if (!this.manager.userInfo.isLoginOk()) {
                                            FileLog log = new FileLog(this.context, "login_log_name.log", 0);
                                            log.writeLog(responseLog);
                                            log.release();
                                        }

                                        // The credentials are saved and the loop moves on to
                                        // repeating 1-1-3 only when the starting method was 1-1-2
                                        // and login succeeded. Any other outcome cancels the task
                                        // and leaves run; for example, reaching 1-1-2 from a 1-1-9
                                        // start through needRelogin always ends here.
                                        if (initMethod.equals("1-1-2") && this.manager.userInfo.isLoginOk()) {
                                            this.manager.userInfo.writeUserInfo(this.context);
                                            method = "1-1-3";
                                        } else {
                                            this.manager.cancelTasks();
                                            return;
                                        }
                                        break;
                                    // Handles the 1-1-3 reply. actLoginParser lives across passes,
                                    // so its image and notice flags stay set until they are
                                    // cleared.
                                    case 1:
                                        actLoginParser.parse(common);
                                        if (this.manager.userInfo.isLoginOk()) {
                                            // The headers are rebuilt only on a successful login,
                                            // and the same map object is handed to the token
                                            // listeners on every pass.
                                            headers.put(VAL.HEADER_KEYS[0], this.manager.userInfo.getUsrID());
                                            headers.put(VAL.HEADER_KEYS[1], this.manager.userInfo.getUsrTOKEN());

                                            for (i = 0; i < this.manager.actListenerCount; ++i) {
                                                listener = this.manager.actListeners.get(i);
                                                if (listener != null) {
                                                    if (actLoginParser.hasImgUpdate()) {
                                                        MLog.d(LinkManager.TAG, "img have update");
                                                        if (listener != null) {
                                                            listener.onImg(actLoginParser.getImg());
                                                        }
                                                    }

                                                    if (actLoginParser.hasNoticeUpdate()) {
                                                        MLog.d(LinkManager.TAG, "notice have update");
                                                        if (listener != null) {
                                                            listener.onInfo(actLoginParser.getNoticeTitle(), actLoginParser.getNoticeContent());
                                                        }
                                                    }

                                                    list = actLoginParser.getUpdateApps();
                                                    size = list.size();

                                                    for (int j = 0; j < size; ++j) {
                                                        UpdateApp app = list.get(j);
                                                        this.manager.startDownload(context, app);
                                                    }
                                                }
                                            }
                                            // The flags are cleared only when at least one
                                            // activation listener existed to receive them;
                                            // otherwise the pending image and notice are kept for
                                            // a later pass.
                                            if (this.manager.actListenerCount > 0) {
                                                actLoginParser.clearImgUpdate();
                                                actLoginParser.clearNoticeUpdate();
                                            }

                                            // Every successful 1-1-3 pass sends the current
                                            // headers to each token listener, so the listeners
                                            // follow token changes.
                                            for (i = 0; i < this.manager.tokenListenerCount; ++i) {
                                                OnTokenListener tokenListener = this.manager.tokenListeners.get(i);
                                                if (tokenListener != null) {
                                                    tokenListener.onToken(headers);
                                                }
                                            }
                                        }

                                        // needRelogin sends the next pass back to 1-1-2 straight
                                        // away, with no wait; otherwise the thread sleeps for the
                                        // interval the parser reports, in milliseconds as
                                        // Thread.sleep takes it.
                                        if (actLoginParser.needRelogin()) {
                                            method = "1-1-2";
                                            break;
                                        }

                                        Thread.sleep(actLoginParser.getInterval());
                                        break;
                                    // Handles the 1-1-9 reply. Listeners get a message with an
                                    // empty first field and the MAC as the second, images and
                                    // notices are cleared as they are delivered, and updates are
                                    // downloaded. The task then cancels itself, so the active
                                    // check ends the loop.
                                    case 2:
                                        AppListParser app_IPL = new AppListParser(context);
                                        app_IPL.parse(common);

                                        for (i = 0; i < this.manager.actListenerCount; ++i) {
                                            listener = this.manager.actListeners.get(i);
                                            String msg = app_IPL.getMessage();
                                            if (TextUtils.isEmpty(msg) && common.contains(this.context.getResources().getString(R.string.err_503))) {
                                                msg = "503";
                                            }

                                            listener.onAct(this.manager.userInfo.isLoginOk(), this.context.getString(R.string.no_act_tips, new Object[]{"", this.manager.userInfo.getUsrMAC(), app_IPL.getCode(), msg, this.manager.userInfo.getUsrMAC(), Dev.Ins().getHardware()}));
                                            if (!this.manager.userInfo.isLoginOk()) {
                                                FileLog log = new FileLog(this.context, "login_log_name.log", 0);
                                                log.writeLog(responseLog);
                                                log.release();
                                            }

                                            if (app_IPL.hasImgUpdate()) {
                                                MLog.d(LinkManager.TAG, "img have update");
                                                app_IPL.setImgUpdate(false);
                                                if (listener != null) {
                                                    listener.onImg(app_IPL.getImg());
                                                }
                                            }

                                            if (app_IPL.hasNoticeUpdate()) {
                                                MLog.d(LinkManager.TAG, "notice have update");
                                                app_IPL.setNoticeUpdate(false);
                                                if (listener != null) {
                                                    listener.onInfo(app_IPL.getNoticeTitle(), app_IPL.getNoticeContent());
                                                }
                                            }

                                            list = app_IPL.getUpdateApps();
                                            size = list.size();

                                            for (int j = 0; j < size; ++j) {
                                                UpdateApp app = list.get(j);
                                                this.manager.startDownload(context, app);
                                            }
                                        }

                                        this.manager.cancelTasks();
                                }

                                // Any non-empty reply resets the count of consecutive empty
                                // replies, whichever branch ran.
                                errCount = 0;
                            }

                            // Once cancelTasks has released this task, active is false and manager
                            // is null, so the loop must stop here before using manager again.
                            if (!this.active) {
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.release();
                }

            }
        }

        /**
         * Downloads the file of one UpdateApp into the app's root path and hands it to an
         * activation listener. Because reset runs on exit, the task shows as inactive afterwards,
         * and startDownload may replace it.
         */
        private static class DownloadTask implements Runnable {
            private boolean active;
            private Context context;
            private LinkManager manager;
            private UpdateApp app;

            public DownloadTask(UpdateApp app, Context context, LinkManager manager) {
                this.app = app;
                this.context = context;
                this.manager = manager;
                this.active = true;
            }

            public boolean isActive() {
                return this.active;
            }

            public void reset() {
                this.context = null;
                this.active = false;
                this.app = null;
                this.manager = null;
            }

            public void run() {
                ResponseBody resp = null;
                InputStream is = null;

                FileOutputStream fos = null;
                try {
                    MLog.d(LinkManager.TAG, String.format("DownloadUpdateTask %s", this.app));
                    String url = this.app.getUrl();

                    // Relative URLs are joined to the current data host with exactly one slash.
                    // For example, a host h with "a/b.apk" gives "h/a/b.apk", and with "/a.apk"
                    // gives "h/a.apk".
                    if (!url.startsWith("http")) {
                        url = String.format(url.startsWith("/") ? "%s%s" : "%s/%s", HostUtil.Ins().getCurDataHost(),
                                url);
                    }

                    MLog.d(LinkManager.TAG, String.format("DownloadUpdateTask url %s", url));
                    // The file name is the last path segment with its leading slash kept and all
                    // whitespace removed; for example, ".../my app.apk" gives "/myapp.apk".
                    String fileName = url.substring(url.lastIndexOf("/")).replaceAll("\\s", "");

                    String apkPath = new StringBuffer().append(Utils.getRootPath(this.context)).append(File.separator)
                            .append(fileName).toString();
                    File apkFile = new File(apkPath);
                    long total = 0L;

                    try {
                        // Any existing file is deleted first, so the size check below sees only
                        // the bytes of this download.
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }

                        // Data is copied through a 512000-byte buffer until read returns zero or
                        // less.
                        byte[] buf = new byte[512000];
                        int len;
                        // repeat the request until a response is returned
                        do {
                            resp = OKHttpUtils.getIns().pUrl(url).body();
                        } while (resp == null);

                        is = resp.byteStream();
                        fos = new FileOutputStream(apkFile);

                        // The declared length is kept for the size check below; OkHttp reports -1
                        // when the length is unknown, and then that check cannot pass.
                        total = resp.contentLength();
                        while ((len = is.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }

                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MLog.d(LinkManager.TAG, "DownloadUpdateTask over");
                    // The file is reported only when Utils.checkApkFOK accepts it for the package
                    // and its length equals the declared length. The first non-null listener
                    // receives it and the method returns, so later listeners are not called.
                    if (Utils.checkApkFOK(this.context, apkPath, this.app.getPackageName())) {
                        apkFile = new File(apkPath);
                        if (apkFile.exists() && apkFile.length() == total) {
                            for (int i = 0; i < this.manager.actListenerCount; ++i) {
                                OnActListener listener = this.manager.actListeners.get(i);
                                if (listener != null) {
                                    listener.onUpdate(apkFile, this.app.getTips());
                                    return;
                                }
                            }
                        }
                    }

                    Thread.sleep(1L);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each close is tried on its own and its exception is swallowed, since any of
                    // the three may still be null if the request or the file open failed.
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }

                    try {
                        is.close();
                    } catch (Exception e) {
                    }

                    try {
                        resp.close();
                    } catch (Exception e) {
                    }

                    // Always runs, clearing active so that startDownload can start this package
                    // again.
                    reset();
                }

            }
        }
    }
