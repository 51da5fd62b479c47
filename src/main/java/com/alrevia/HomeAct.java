/*
 * Builds the home screen from the activity_main binding. It shows a vertical list of kinds that
 * feeds a four-column grid of apps, listens to AppManager for both app lists and activation, and
 * binds H3Service to follow downloads. Every callback that touches views posts its work through
 * runOnUiThread, since the IProgressListener binder calls arrive on binder threads. Picking a kind
 * asks AppManager for that kind's apps, which come back through onSimpleAppList. The download
 * overview panel appears when a task starts and hides once every reported task has a status.
 * onDestroy undoes each registration made in onCreate.
 */
package com.alrevia;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrevia.adapter.AppListAdapter;
import com.alrevia.adapter.KindAdapter;
import com.alrevia.binding.ActivityMainBinding;
import com.alrevia.callback.AppListCallback;
import com.alrevia.data.serapp.Kind;
import com.alrevia.data.serapp.SimpleApp;
import com.alrevia.decoration.BottomOffsetDecoration;
import com.alrevia.decoration.ItemOffsetDecoration;
import com.alrevia.manager.AppManager;
import com.alrevia.services.H3Service;
import com.alrevia.utils.ImageLoader;
import com.alrevia.utils.SystemUtils;
import com.android.store.R;
import com.rendara.interfaces.OnActListener;
import com.services.aidl.IAppService;
import com.services.aidl.IProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: the catalog's kinds, the apps of the chosen kind, the activation tips, the
 * net speed and an overview of the download that runs.
 */
public class HomeAct extends BaseActivity implements AppListCallback, OnActListener {

    /**
     * Set once in onCreate; every view access in this class goes through it.
     */
    private ActivityMainBinding root;
    private KindAdapter kindAdapter;
    private AppListAdapter appListAdapter;
    /**
     * onKindList replaces this list rather than filling it, and gives the same list to
     * kindAdapter, so adapter positions index straight into it.
     */
    private List<Kind> kinds = new ArrayList<>();
    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected.
     */
    private IAppService iAppService;
    // the tasks H3Service told of that have no status yet
    private final List<String> runningTasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = DataBindingUtil.setContentView(this, R.layout.activity_main);

        kindAdapter = new KindAdapter(this, new ArrayList<Kind>());
        kindAdapter.setOnItemClickListener(new KindAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click and a selection both go to showKind with the same position.
                showKind(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        kindAdapter.setOnItemSelectedListener(new KindAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TextView view, int position) {
                showKind(position);
            }
        });
        root.kindRv.setLayoutManager(new LinearLayoutManager(this));
        root.kindRv.addItemDecoration(new BottomOffsetDecoration(this));
        root.kindRv.setAdapter(kindAdapter);

        appListAdapter = new AppListAdapter(new ArrayList<SimpleApp>());
        appListAdapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String pkgName) {
                // The package name is passed under the extra key "packagename".
                startActivity(new Intent(HomeAct.this, AppDetailsAct.class).putExtra("packagename", pkgName));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // The grid has four columns.
        root.appsRv.setLayoutManager(new GridLayoutManager(this, 4));
        root.appsRv.addItemDecoration(new ItemOffsetDecoration(this));
        root.appsRv.setAdapter(appListAdapter);

        // The listeners are added before init and login, so a result reported while either runs
        // still reaches this activity.
        AppManager manager = AppManager.getInstance();
        manager.addOnAppListener(this);
        manager.addActListener(this);
        manager.init(this, getString(R.string.server_hosts), getString(R.string.app_id),
                getString(R.string.app_key), getString(R.string.conf_name), getString(R.string.provider),
                getString(R.string.content_tag), getResources().getBoolean(R.bool.show_tips),
                getResources().getInteger(R.integer.dev_type));
        manager.login(this, false);
        manager.startTrafficMonitor();

        // BIND_AUTO_CREATE starts H3Service if it is not running. The progress listener is
        // registered only once onServiceConnected runs, not here.
        bindService(H3Service.getStartIntent(this), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager manager = AppManager.getInstance();
        manager.stopTrafficMonitor();
        // Removes each listener that onCreate added, in the same order.
        manager.delOnAppListener(this);
        manager.delActListener(this);
        // A failure here is swallowed so that unbindService still runs. This includes the case
        // where the service never connected and iAppService is still null.
        try {
            iAppService.unregisterProgressListener(progressListener);
        } catch (Exception e) {
        }
        unbindService(serviceConnection);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in an IAppService interface that the rest of this class calls.
            iAppService = IAppService.Stub.asInterface(service);
            try {
                iAppService.registerProgressListener(progressListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared; the overview panel keeps whatever state it last had.
            iAppService = null;
        }
    };

    private final IProgressListener progressListener = new IProgressListener.Stub() {
        @Override
        public void onUpdateCurTask(final String curTask) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A task reported twice is stored only once, so a single onStatus for it
                    // removes it.
                    if (!runningTasks.contains(curTask)) {
                        runningTasks.add(curTask);
                    }
                    root.progressOverviewV.setVisibility(View.VISIBLE);
                }
            });
            // This runs on the binder thread, outside the posted block. onSimpleApp is the
            // callback that fills the overview's name and icon.
            AppManager.getInstance().loadSimpleApp(curTask);
        }

        @Override
        public void onProgress(String pkg, final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the value as given: 42 becomes "42%". pkg is not used, so the most
                    // recent report is what shows.
                    root.overviewProgress.setText(progress + "%");
                }
            });
        }

        @Override
        public void onUpdateTaskNum(final int taskNum) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the number of tasks as plain text.
                    root.overviewTotalProgress.setText(String.valueOf(taskNum));
                }
            });
        }

        @Override
        public void onStatus(final String pkg, boolean isSuccess, String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A task is removed whether it succeeded or failed. For example, if tasks a
                    // and b have started, a status for a keeps the panel visible; a status for b
                    // then hides it.
                    runningTasks.remove(pkg);
                    if (runningTasks.isEmpty()) {
                        root.progressOverviewV.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onDataTypeChange(String type) {
        }
    };

    /**
     * Positions outside kinds are ignored. One such case is 0 when the list is empty.
     */
    private void showKind(int position) {
        if (position >= 0 && position < kinds.size()) {
            AppManager.getInstance().loadApps(kinds.get(position).getName());
        }
    }

    @Override
    public void onFinished(boolean success) {
        // A scan starts only after a successful finish.
        if (success) {
            AppManager.getInstance().startScan();
        }
    }

    @Override
    public void onKindList(final List<Kind> kindList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // kinds must be assigned before showKind(0) reads it. That way the first kind's
                // apps load as soon as the list arrives.
                kinds = kindList;
                kindAdapter.replaceItems(kindList);
                showKind(0);
            }
        });
    }

    @Override
    public void onSimpleAppList(final List<SimpleApp> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appListAdapter.replaceItems(list);
            }
        });
    }

    @Override
    public void onMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each AppManager message is shown in the net speed field.
                root.netSpeedValv.setText(msg);
            }
        });
    }

    @Override
    public void onSimpleApp(final SimpleApp simpleApp) {
        // A null app leaves the overview as it was.
        if (simpleApp == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                root.overviewAppName.setText(simpleApp.getName());
                ImageLoader.load(HomeAct.this, simpleApp.getImg(), root.overviewAppIcon);
            }
        });
    }

    @Override
    public void onAct(final boolean ok, final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tips are shown only when activation fails. A success leaves the previous text in
                // place.
                if (!ok) {
                    root.taskTipsV.setText(tips);
                }
            }
        });
        // These calls run whatever the result, on the calling thread rather than the UI thread.
        AppManager.getInstance().startScan();
        AppManager.getInstance().checkUpdate(this);
    }

    @Override
    public void onImg(String img) {
    }

    @Override
    public void onInfo(String title, String content) {
    }

    @Override
    public void onUpdate(File apk, String tips) {
        // Hands the downloaded APK to SystemUtils to install; tips is not shown.
        SystemUtils.installApk(this, apk);
    }
}
