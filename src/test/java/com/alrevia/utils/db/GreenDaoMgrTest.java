/*
 * Exercises the SerApp table of the GreenDaoMgr singleton: inserting, querying all rows or
 * querying by kind or by package, updating, clearing caches and deleting. It also checks that a
 * list insert skips a duplicate package while the rest of the list goes in.
 */
package com.alrevia.utils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrevia.data.DataType;
import com.alrevia.data.serapp.SerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoMgrTest {

    /**
     * Only the id, package, name and kind differ between apps built here; the other fields are
     * fixed.
     */
    private static SerApp app(long id, String pkg, String name, String kind) {
        return new SerApp(id, name, pkg, "1", "", "", "", 1, DataType.UNINSTALL, kind, 4f);
    }

    private static List<String> packages(List<SerApp> apps) {
        List<String> packages = new ArrayList<>();
        for (SerApp app : apps) {
            packages.add(app.getPackagename());
        }
        return packages;
    }

    @Test
    public void serAppsAreInsertedQueriedUpdatedAndDeleted() {
        GreenDaoMgr db = GreenDaoMgr.getInstance();
        SerApp chess = app(1, "org.chess", "Chess", "Games");
        db.insertSerApp(chess);
        db.insertSerApp(app(2, "org.video", "Video", "Video"));
        // updated before the reading session holds it: that session keeps the entities it read
        chess.setVersion("9");
        chess.setStatus(DataType.UPDATE);
        db.updateSerAppList(new ArrayList<>(List.of(chess)));
        // Rows come back in insertion order: chess, then video.
        assertEquals(List.of("org.chess", "org.video"), packages(db.querySerAppList()));
        assertEquals(List.of("org.chess"), packages(db.querySerAppForKind("Games")));
        // An empty kind gives null, not an empty list.
        assertNull(db.querySerAppForKind(""));
        assertEquals("9", db.querySerAppForPck("org.chess").getVersion());
        assertEquals(DataType.UPDATE, db.querySerAppForPck("org.chess").getStatus());
        // an update after the reading session holds the entity shows once the caches are cleared
        db.updateSerAppList(new ArrayList<>(List.of(app(1, "org.chess", "Chess", "Games"))));
        // Without clearing the caches, the entity read earlier would still show version 9.
        db.clearCache();
        assertEquals("1", db.querySerAppForPck("org.chess").getVersion());

        // Deleting with the earlier chess object removes org.chess and leaves only video.
        db.deleteSerApp(chess);
        assertEquals(List.of("org.video"), packages(db.querySerAppList()));
    }

    @Test
    public void aDuplicateIsRefusedWhileTheRestOfTheListGoesIn() {
        GreenDaoMgr db = GreenDaoMgr.getInstance();
        // The table is emptied first so the expected list holds only this test's rows.
        db.clearSerAppAll();
        db.insertSerApp(app(11, "org.video", "Video", "Video"));
        List<SerApp> list = new ArrayList<>(List.of(app(12, "org.news", "News", "News"),
                app(13, "org.video", "Video", "Video"), app(14, "org.tool", "Tool", "Tools")));
        db.insertSerAppList(list);
        // The list passed in is expected to be empty afterwards.
        assertTrue(list.isEmpty());
        assertEquals(List.of("org.video", "org.news", "org.tool"), packages(db.querySerAppList()));
        // The video row keeps id 11 from the first insert: the duplicate with id 13 is refused,
        // while news and tool still go in around it.
        assertEquals(11L, db.querySerAppForPck("org.video").getId());
    }
}
