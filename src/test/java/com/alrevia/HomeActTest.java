package com.alrevia;

import static com.alrevia.host.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alrevia.data.DataType;
import com.alrevia.utils.db.GeenDaoMgr;
import com.android.store.R;

import org.junit.Test;

import java.util.List;

public class HomeActTest extends HomeTestBase {

    @Test
    public void catalogIsStoredWithStatusesAgainstInstalledPackages() throws Exception {
        install("org.example.video", 4);
        install("org.example.tool", 2);
        launchWithCatalog();
        GeenDaoMgr db = GeenDaoMgr.getInstance();
        assertEquals(DataType.UPDATE, db.querySerAppForPck("org.example.video").getStatus());
        assertEquals(DataType.INSTALL, db.querySerAppForPck("org.example.tool").getStatus());
        assertEquals(DataType.UNINSTALL, db.querySerAppForPck("org.example.chess").getStatus());
        assertNull(db.querySimpleAppForPck("com.android.store"));
        // Games holds Chess and Puzzle; Puzzle is of type 2
        assertEquals(List.of("Chess"), shown(apps(), R.id.app_title_v));
        assertNull(apps().getChildAt(0).findViewById(R.id.app_flag_v).getBackground());

        showKind(1, "Video");
        assertNotNull(apps().getChildAt(0).findViewById(R.id.app_flag_v).getBackground());
        showKind(2, "Tool");
        assertEquals(List.of("Tool"), shown(apps(), R.id.app_title_v));
    }
}
