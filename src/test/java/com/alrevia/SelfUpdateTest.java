/*
 * Checks that launching with the full example server data makes the launcher download the store's
 * own update and start its install.
 */
package com.alrevia;

import static com.alrevia.DownloadTest.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alrevia.host.Host;
import com.alrevia.utils.AppMain;

import org.junit.Test;

import java.io.File;

public class SelfUpdateTest extends HomeTestBase {

    /** The install of the store's own update that the launcher starts. */
    static void assertStoreUpdateInstalled() {
        // The install is expected as a view intent on a file-provider URI for store.apk in the
        // files directory, and the file's length must equal the served apk's.
        Intent install = nextStarted(20000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.android.store.fileprovider", install.getData().getAuthority());
        assertEquals("store.apk", install.getData().getLastPathSegment());
        assertEquals(new File("target/server-data/apk/store.apk").length(),
                new File(AppMain.ctx().getFilesDir(), "store.apk").length());
    }

    @Test
    public void theUpdateOfUpdateJsonIsDownloadedAndInstalled() throws Exception {
        server = Host.startServer();
        launch();
        assertStoreUpdateInstalled();
    }
}
