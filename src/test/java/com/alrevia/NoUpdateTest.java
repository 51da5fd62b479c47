/*
 * Checks that the store's self-update stays idle when update.json is missing, empty or lists only
 * the current version. It also checks that an update whose file holds another package is
 * downloaded but starts no install activity. Each case runs the check, lets the looper run for a
 * while, then expects no started activity.
 */
package com.alrevia;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrevia.host.Host;
import com.alrevia.manager.AppManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

public class NoUpdateTest extends HomeTestBase {

    @Test
    public void aMissingEmptyOrOldUpdateJsonDownloadsNothing() throws Exception {
        Path data = serverData("img", "apk");
        Files.copy(Paths.get("target/server-data/catalog.json"), data.resolve("catalog.json"));
        server = Host.startServer(data.toString());
        launchWithCatalog();
        Path updates = Files.createDirectories(data.resolve("static/ug2ydw78/20229")).resolve("update.json");
        // The null round writes no file and calls nothing, so it checks only what happened since
        // launch; the other two rounds rewrite update.json and call checkUpdate again.
        for (String json : new String[]{null, "", "[{\"package_name\":\"com.android.store\",\"version\":\"1\",\"url\":\"/apk/store.apk\"}]"}) {
            if (json != null) {
                Files.write(updates, json.getBytes());
                AppManager.getInstance().checkUpdate(act);
            }
            Host.idleFor(1500);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        assertTrue(Files.notExists(act.getFilesDir().toPath().resolve("store.apk")));

        // an update whose file holds another package is downloaded but not installed
        Files.write(updates, "[{\"package_name\":\"com.android.store\",\"version\":\"2\",\"url\":\"/apk/tool.apk\"}]".getBytes());
        AppManager.getInstance().checkUpdate(act);
        File tool = new File(act.getFilesDir(), "tool.apk");
        // The downloaded file's length is compared with the served apk's, so the download is known
        // to be complete before the test checks that no install starts.
        assertTrue(Host.await(() -> tool.length() == data.resolve("apk/tool.apk").toFile().length(), 10000));
        Host.idleFor(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
