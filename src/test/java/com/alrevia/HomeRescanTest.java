/*
 * Starts the launcher against a server data folder without catalog.json and checks that both lists
 * stay empty once the task tip appears. It then adds the catalog and sends a connectivity
 * broadcast, expecting the screen to scan again and fill the kind and app lists.
 */
package com.alrevia;

import static com.alrevia.host.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.alrevia.host.Host;
import com.alrevia.utils.AppMain;
import com.android.store.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class HomeRescanTest extends HomeTestBase {

    @Test
    public void anUnreachableCatalogLeavesTheScreenEmptyAndReconnectingScansAgain() throws Exception {
        Path data = serverData("img", "apk", "static");
        server = Host.startServer(data.toString());
        launch();
        TextView tips = act.findViewById(R.id.task_tips_v);
        assertTrue(Host.await(() -> tips.getText().length() > 0, 20000));
        // The extra second after the tip gives late list updates time to land before the empty
        // counts are checked.
        Host.idleFor(1000);
        assertEquals(0, kinds().getChildCount());
        assertEquals(0, apps().getChildCount());

        Files.copy(new File("target/server-data/catalog.json").toPath(), data.resolve("catalog.json"),
                StandardCopyOption.REPLACE_EXISTING);
        // The activity is not relaunched, so lists that fill after this broadcast show that the
        // connectivity change started a new scan.
        AppMain.ctx().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.await(() -> apps().getChildCount() > 0, 20000));
        assertFalse(shown(kinds(), R.id.kind_v).isEmpty());
    }
}
