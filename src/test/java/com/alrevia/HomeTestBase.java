package com.alrevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.alrevia.host.Host;
import com.alrevia.manager.AppManager;
import com.alrevia.services.H3Service;
import com.alrevia.utils.AppMain;
import com.android.store.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs the launcher screen against the stand-in server. Each test class has a JVM of its own, so
 * the work that a launch leaves running can't reach another test's database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestBase {

    protected Process server;
    protected HomeAct act;
    protected H3Service service;

    @After
    public void tearDown() throws Exception {
        Host.stopServer(server);
        AppManager.getInstance().destroy();
    }

    /** Installs a launchable package, as the system would. */
    static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        ShadowPackageManager packages = shadowOf(AppMain.pckMgr());
        packages.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** A data folder for the stand-in server with only the named folders of the example data. */
    static Path serverData(String... folders) throws IOException {
        Path data = Files.createTempDirectory("server-data");
        for (String folder : folders) {
            Files.createSymbolicLink(data.resolve(folder), new File("target/server-data", folder).getAbsoluteFile().toPath());
        }
        return data;
    }

    /** The text of a file; empty while it is missing. */
    static String text(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    protected RecyclerView kinds() {
        return act.findViewById(R.id.kind_rv);
    }

    protected RecyclerView apps() {
        return act.findViewById(R.id.apps_rv);
    }

    protected void launch() {
        service = Host.startH3Service();
        act = Robolectric.buildActivity(HomeAct.class).setup().get();
    }

    protected void launchWithCatalog() throws Exception {
        if (server == null) {
            server = Host.startServer();
        }
        launch();
        assertTrue(Host.await(() -> apps().getChildCount() > 0, 20000));
    }

    protected void showKind(int position, String firstApp) {
        kinds().getChildAt(position).performClick();
        assertTrue(Host.await(() -> Host.shown(apps(), R.id.app_title_v).contains(firstApp), 10000));
    }

}
