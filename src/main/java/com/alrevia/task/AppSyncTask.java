/*
 * Rebuilds the local database of catalog apps from a JSON catalog string. parseSerApps first wipes
 * the SerApp, Kind and SimpleApp tables and scans the launcher apps installed on the device
 * through scanLocalApps. It then walks each group of the parsed catalog, giving every app a
 * sequential id, a star rating and an install or update status by comparing its version with the
 * local scan. Each group's kind and apps are stored as that group is processed. The deduplicated
 * simple app list is stored once at the end, even if parsing failed partway.
 */
package com.alrevia.task;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.alrevia.data.DataType;
import com.alrevia.data.serapp.Kind;
import com.alrevia.data.serapp.Root;
import com.alrevia.data.serapp.SerApp;
import com.alrevia.data.serapp.SerGroup;
import com.alrevia.data.serapp.SimpleApp;
import com.alrevia.utils.AppMain;
import com.alrevia.utils.db.GreenDaoMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppSyncTask {

    public void stop() {

    }

    /**
     * Builds a map from package name to a SerApp marked INSTALL for every package that has a
     * launcher activity. The version holds the versionCode as a string and stays unset when the
     * package lookup fails. A package with several launcher activities appears once, because later
     * puts replace earlier ones.
     */
    private HashMap<String, SerApp> scanLocalApps() {
        long t1 = System.currentTimeMillis();
        Log.d("AlreVia", "scanLocalTask start " + t1);

        HashMap<String, SerApp> map;
        PackageManager pm = AppMain.ctx().getPackageManager();

        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);

        int size = list.size();
        map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            SerApp app = new SerApp();
            app.setStatus(DataType.INSTALL);

            String packageName = list.get(i).activityInfo.packageName;
            app.setPackagename(packageName);

            try {
                PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
                app.setVersion(String.valueOf(pinfo.versionCode));
            } catch (PackageManager.NameNotFoundException e) {
            }
            map.put(packageName, app);
            Log.d("AlreVia", app.toString());
        }
        long t2 = System.currentTimeMillis();
        Log.d("AlreVia", "scanLocalTask end " + t2);

        Log.d("AlreVia", "scanLocalTask cast " + (t2 - t1));
        return map;
    }


    public void parseSerApps(String source) {
        long t1 = System.currentTimeMillis();
        Log.d("AlreVia", "ParserSerAppTask start " + t1);

        String localAppPackage = AppMain.ctx().getPackageName();

        // Stars cycle by group index, not per app: group i gets stars[i % 6], so groups 0 and 6
        // both get 4.5 and group 2 gets 4.
        float[] stars = new float[]{4.5f, 3.5f, 4f, 3f, 5f, 3.5f};
        // The tables are cleared before parsing, so malformed source leaves only what was stored
        // before the failure.
        GreenDaoMgr.getInstance().clearSerAppAll();
        GreenDaoMgr.getInstance().clearKindAll();
        GreenDaoMgr.getInstance().clearSimpleAppAll();

        HashMap<String, SerApp> map = scanLocalApps();

        List<SimpleApp> simpleApps = new ArrayList<>();
        List<Kind> kindList = new ArrayList<>();
        Gson gson = new Gson();
        try {
            Root root = gson.fromJson(source, Root.class);
            List<SerGroup> groups = root.getData();
            int groupNum = groups.size();
            Log.d("AlreVia", "ser group " + groupNum);
            // id runs across all groups, so groups of 3 and 2 apps get ids 0 to 2 and 3 to 4.
            int id = 0;
            // Holds this app's own position within the current group, so it can be removed after
            // the group's loop rather than while iterating.
            int hiddenAppIndex = -1;
            for (int i = 0; i < groupNum; i++) {
                SerGroup group = groups.get(i);
                String name = group.getName();
                Kind kind = new Kind(i, name);

                List<SerApp> serApps = group.getItem();

                int total = group.getAppNum();
                for (int k = 0; k < total; k++) {
                    SerApp serApp = serApps.get(k);
                    serApp.setId(id);
                    id = id + 1;

                    serApp.setKindStr(name);
                    serApp.setStar(stars[i % stars.length]);
                    SerApp localSerApp = map.get(serApp.getPackagename());
                    if (localSerApp == null) {//未安裝
                        serApp.setStatus(DataType.UNINSTALL);
                    } else {
                        Log.d("AlreVia", "serApp.getVersion " + serApp.getVersion());
                        Log.d("AlreVia", "localSerApp.getVersion " + localSerApp.getVersion());

                        // Version strings that are not integers count as 0. A server version of
                        // "12" against a local "10" gives UPDATE, while an unparsable server
                        // version never triggers one.
                        int serverVersion;
                        try {
                            serverVersion = Integer.valueOf(serApp.getVersion());
                        } catch (Exception e) {
                            serverVersion = 0;
                        }
                        int localVersion;
                        try {
                            localVersion = Integer.valueOf(localSerApp.getVersion());
                        } catch (Exception e) {
                            localVersion = 0;
                        }
                        // The own-package check applies only when the installed copy is current.
                        // If the server has a newer version, this app stays listed with UPDATE
                        // status.
                        if (serverVersion > localVersion) {
                            serApp.setStatus(DataType.UPDATE);
                        } else {
                            serApp.setStatus(DataType.INSTALL);


                            // this app itself is hidden from the lists
                            if (localAppPackage.equals(serApp.getPackagename())) {
                                hiddenAppIndex = k;
                                continue;
                            }
                        }
                    }

                    SimpleApp simpleApp = new SimpleApp(serApp.getId(),
                            serApp.getName(),
                            serApp.getPackagename(),
                            serApp.getStar(),
                            serApp.getImg(),
                            serApp.getType(),
                            serApp.getStatus(), serApp.getKindStr());

                    // indexOf relies on SimpleApp.equals, so an entry equal to one already
                    // collected, for example from an earlier group, is added only once.
                    if (simpleApps.indexOf(simpleApp) < 0) {
                        simpleApps.add(simpleApp);
                    }
                }

                // The kind is stored even when its group yields no apps.
                GreenDaoMgr.getInstance().insertKind(kind);

                // Removal waits until every SimpleApp of the group has been built. The index is
                // reset so the next group starts with no pending removal.
                if (hiddenAppIndex >= 0) {
                    serApps.remove(hiddenAppIndex);
                    hiddenAppIndex = -1;
                }
                if (serApps != null && serApps.size() > 0) {
                    GreenDaoMgr.getInstance().insertSerAppList(serApps);
                }

                GreenDaoMgr.getInstance().clearCache();
                kindList.add(kind);
            }
            groups.clear();

        } catch (Exception e) {
            // Any exception, such as missing data, an index past the item list or a JSON syntax
            // error, stops the group loop, but the storing below still runs.
            e.printStackTrace();
            Log.e("AlreVia", "scanSerTask err");
        }

        // This runs outside the try, so simple apps collected before a failure are still saved.
        GreenDaoMgr.getInstance().insertSimpleAppList(simpleApps);

        GreenDaoMgr.getInstance().clearCache();

        map.clear();
        long t2 = System.currentTimeMillis();
        Log.d("AlreVia", "ParserSerAppTask end " + t2);
        Log.d("AlreVia", "ParserSerAppTask cast " + (t2 - t1));
    }
}
