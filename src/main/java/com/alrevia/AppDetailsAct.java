/*
 * Shows the details of the app whose package comes from the "packagename" intent extra and drives
 * a single download/open button for it. onCreate registers a weakly held callback with AppManager
 * and requests the SerApp record. When the record arrives, the callback stores it and posts
 * message 1 (fill icon and text) and message 2 (set the button label from curDataType) to
 * DetailsHandler. The activity also binds H3Service; once connected, a progress listener updates
 * the button and curDataType for this package only. Clicking the button either launches the
 * installed app or asks the service to load the app's url, and onDestroy removes the listeners and
 * unbinds.
 */
package com.alrevia;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.android.store.R;
import com.alrevia.binding.AbstractAppDetailBinding;
import com.alrevia.data.DataType;
import com.alrevia.data.serapp.SerApp;
import com.alrevia.manager.AppManager;
import com.alrevia.callback.SerAppCallback;
import com.alrevia.services.H3Service;
import com.alrevia.utils.AppMain;
import com.rendara.utils.HostUtil;
import com.services.aidl.IAppService;
import com.services.aidl.IProgressListener;

import java.lang.ref.WeakReference;

public class AppDetailsAct extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AppDetailsAct.class.getSimpleName();

    /**
     * Holds the activity weakly so the AppManager listener does not keep a finished activity
     * alive; once the activity is collected, results are dropped. A null record is stored but
     * posts nothing, leaving the views and curDataType as they were.
     */
    private static class WeakSingleAppCallback implements SerAppCallback {

        private final WeakReference<AppDetailsAct> activityRef;

        public WeakSingleAppCallback(final AppDetailsAct activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSerApp(SerApp serApp) {
            AppDetailsAct activity = activityRef.get();
            if (null == activity) {
                return;
            }

            activity.serApp = serApp;
            if (null != activity.serApp) {
                // Message 2 reads this copied status to choose the button label.
                activity.curDataType = activity.serApp.getStatus();
                activity.mHandler.sendEmptyMessage(1);
                activity.mHandler.sendEmptyMessage(2);
            }
        }
    }

    // 自定义handler：
    // 通过弱引用activity后拿到相关资源（图片设置）和（状态设置）
    static class DetailsHandler extends Handler {
        WeakReference<AppDetailsAct> activityRef;

        public DetailsHandler(AppDetailsAct activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (null == activityRef) {
                return;
            }
            AppDetailsAct activity = activityRef.get();
            if (null == activity) {
                return;
            }

            // Code 1 binds the app record to the views and code 2 sets the button label from
            // curDataType; other codes do nothing.
            switch (msg.what) {
                case 1:
                    // The launcher icon serves as both the placeholder and the error image,
                    // center-cropped.
                    RequestOptions options = new RequestOptions();
                    options.centerCrop()
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher);

                    String url = activity.serApp.getImg();
                    // 相对路径时拼接当前数据服务器地址
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        String imgUrl = HostUtil.Ins().getCurDataHost();
                        if (url.startsWith("/")) {
                            imgUrl = String.format("%s%s", imgUrl, url);
                        } else {
                            imgUrl = String.format("%s/%s", imgUrl, url);
                        }
                        url = imgUrl;
                    }
                    RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(url);
                    requestBuilder.apply(options);
                    requestBuilder.into(activity.root.iconView);

                    // versionView receives the app name, titleView the intro, and infoView the
                    // version inserted into the version_head string.
                    activity.root.starBar.setStarRating(activity.serApp.getStar());
                    activity.root.versionView.setText(activity.serApp.getName());
                    activity.root.titleView.setText(activity.serApp.getIntro());
                    activity.root.infoView.setText(activity.getString(R.string.version_head, activity.serApp.getVersion()));
                    break;

                case 2:
                    // PAUSE and DOWNLOADING both show the downloading text; NONE, the starting
                    // value, matches no case and leaves the label untouched.
                    switch (activity.curDataType) {
                        case PAUSE:
                            activity.root.downloadButton.setCurrentText(activity.downloadTitleStr);
                            break;
                        case INSTALL:
                            activity.root.downloadButton.setCurrentText(activity.getString(R.string.open_app));
                            break;
                        case UNINSTALL:
                            activity.root.downloadButton.setCurrentText(activity.getString(R.string.add_download_list));
                            break;
                        case DOWNLOADING:
                            activity.root.downloadButton.setCurrentText(activity.downloadTitleStr);
                            break;
                        case UPDATE:
                            activity.root.downloadButton.setCurrentText(activity.getString(R.string.update_app));
                            break;
                    }
            }
        }
    }

    private String mPackageName;
    /**
     * Read by onClick and message 2; written by the record callback, the click path and the
     * progress listener.
     */
    private DataType curDataType;
    private AbstractAppDetailBinding root;
    private SerApp serApp;
    private DetailsHandler mHandler;
    private WeakSingleAppCallback mOnSingleAppListener;

    /**
     * Cached downloading label, reused by the handler, the click path and progress updates.
     */
    private String downloadTitleStr;
    /**
     * Stays null until the service connects, so download clicks before that do nothing.
     */
    private IAppService iAppService;

    @Override
    public void onClick(View v) {
        // DOWNLOADING and PAUSE clicks are ignored, so a running or paused task cannot be
        // restarted from here; NONE also takes no action.
        switch (curDataType) {
            case DOWNLOADING:
                break;
            case PAUSE:
                break;
            case INSTALL: {
                // The launch intent is null for a package with no launchable activity, and then
                // the click does nothing.
                Intent intent = AppMain.pckMgr().getLaunchIntentForPackage(mPackageName);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            }
            case UNINSTALL:
            case UPDATE:
                // Both states request a download of the record's url. The state switches to
                // DOWNLOADING locally without waiting for the service, so further clicks are
                // ignored; if the remote call throws, the state stays unchanged.
                if (null != iAppService) {
                    try {
                        iAppService.load(mPackageName, serApp.getUrl());
                        curDataType = DataType.DOWNLOADING;
                        root.downloadButton.setCurrentText(downloadTitleStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        root = DataBindingUtil.setContentView(this, R.layout.app_details_layout);

        mPackageName = getIntent().getStringExtra("packagename");
        // Until the record arrives, clicks fall through the switch with no action.
        curDataType = DataType.NONE;

        mOnSingleAppListener = new WeakSingleAppCallback(this);
        // The listener is in place before loadSerApp is called.
        AppManager.getInstance().setOnSingleAppListener(mOnSingleAppListener);

        root.downloadButton.setOnClickListener(this);
        downloadTitleStr = getString(R.string.downloading);

        mHandler = new DetailsHandler(this);
        AppManager.getInstance().loadSerApp(mPackageName);

        bindDownloadService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        mOnSingleAppListener = null;
        // Dropping queued messages stops the handler from touching views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        AppManager.getInstance().setOnSingleAppListener(null);
        // Failures are caught so unbinding below still runs.
        try {
            iAppService.unregisterProgressListener(iProgressListener);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "");
        }
        unbindService(serviceConnection);
        iAppService = null;
        downloadTitleStr = null;
    }

    private void bindDownloadService() {
        Intent intent = H3Service.getStartIntent(this);
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives asynchronously in
        // serviceConnection.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            iAppService = IAppService.Stub.asInterface(service);
            try {
                // The listener is registered before the status query, whose return value is
                // unused, so callbacks after the query have a receiver.
                iAppService.registerProgressListener(iProgressListener);
                iAppService.getTaskStatus(mPackageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; iAppService keeps its old reference.
            Log.d(TAG, "onServiceDisconnected");
        }
    };

    /**
     * These callbacks may arrive off the main thread, which is why onProgress posts through
     * runOnUiThread and the status paths go through mHandler.
     */
    private IProgressListener iProgressListener = new IProgressListener.Stub() {
        @Override
        public void onProgress(String pkg, final int progress) {
            Log.d(TAG, "onProgress");
            // Events for other packages are ignored.
            if (!pkg.equals(mPackageName)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    root.downloadButton.setProgressText(downloadTitleStr, progress);
                    // For example, progress 42 shows the downloading text with 42, while 100 or
                    // more replaces it with the installing text.
                    if (progress >= 100) {
                        root.downloadButton.setCurrentText(getString(R.string.installing));
                    }
                }
            });
        }

        @Override
        public void onStatus(String pkg, boolean isSuccess, String message) {
            Log.d(TAG, "onStatus " + pkg + " " + mPackageName + " " + isSuccess  + " " + message);
            if (!pkg.equals(mPackageName)) {
                return;
            }
            // Success sets both the local state and the stored record to INSTALL; failure restores
            // the record's own status, such as UPDATE or UNINSTALL, undoing the DOWNLOADING set on
            // click.
            if (isSuccess) {
                curDataType = DataType.INSTALL;
                serApp.setStatus(DataType.INSTALL);
            } else {
                curDataType = serApp.getStatus();
            }
            mHandler.sendEmptyMessage(2);
        }

        @Override
        public void onUpdateTaskNum(int taskNum) {

        }

        @Override
        public void onUpdateCurTask(String curTask) {

        }

        @Override
        public void onDataTypeChange(String type) {
            // valueOf throws IllegalArgumentException for a name outside DataType; NONE is skipped
            // so it cannot reset the current state.
            DataType dataType = DataType.valueOf(type);
            if (dataType == DataType.NONE) {
                return;
            }
            curDataType = dataType;
            mHandler.sendEmptyMessage(2);
        }
    };
}
