/*
 * Installs two of the catalog's packages, then launches the home screen with the server's catalog.
 * It checks the status each app is stored with, which kinds show which apps, the flag on app rows,
 * and the image url logged for an absolute https link.
 */
package com.alrevia;

import static com.alrevia.host.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrevia.adapter.AppListAdapter;
import com.alrevia.data.DataType;
import com.alrevia.data.serapp.SimpleApp;
import com.alrevia.host.Host;
import com.alrevia.utils.db.GreenDaoMgr;
import com.android.store.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class HomeActTest extends HomeTestBase {

    @Test
    public void catalogIsStoredWithStatusesAgainstInstalledPackages() throws Exception {
        // These installed versions lead to UPDATE for video and INSTALL for tool below; chess is
        // not installed, so it is stored as UNINSTALL.
        install("org.example.video", 4);
        install("org.example.tool", 2);
        launchWithCatalog();
        GreenDaoMgr db = GreenDaoMgr.getInstance();
        assertEquals(DataType.UPDATE, db.querySerAppForPck("org.example.video").getStatus());
        assertEquals(DataType.INSTALL, db.querySerAppForPck("org.example.tool").getStatus());
        assertEquals(DataType.UNINSTALL, db.querySerAppForPck("org.example.chess").getStatus());
        // The store's own package is not kept among the listed apps.
        assertNull(db.querySimpleAppForPck("com.android.store"));
        // Games holds Chess and Puzzle; Puzzle is of type 2
        assertEquals(List.of("Chess"), shown(apps(), R.id.app_title_v));
        // A Games row has no flag background, while the Video row checked next does.
        assertNull(apps().getChildAt(0).findViewById(R.id.app_flag_v).getBackground());

        showKind(1, "Video");
        assertNotNull(apps().getChildAt(0).findViewById(R.id.app_flag_v).getBackground());
        showKind(2, "Tool");
        assertEquals(List.of("Tool"), shown(apps(), R.id.app_title_v));

        // an absolute secure image link is loaded as it is
        String secure = "https://127.0.0.1:1/img/secure.png";
        ((AppListAdapter) apps().getAdapter()).replaceItems(new ArrayList<>(List.of(
                new SimpleApp(9, "Secure", "org.example.secure", 4f, secure, 1, DataType.UNINSTALL, "Tools"))));
        // The adapter logs each image url it loads under its own tag; the https link must appear
        // unchanged, with no host put in front of it.
        assertTrue(Host.await(() -> ShadowLog.getLogsForTag("AppListAdapter").stream().anyMatch(log -> log.msg.equals("imgUrl = " + secure)), 10000));
    }
}
