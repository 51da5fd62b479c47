/*
 * Drives downloads through the service's bound interface and checks the launcher's progress
 * overview. The overview shows the app's catalog name while a download runs and hides once the
 * task ends. A finished task leaves its name, 100% progress and a task count of 1 in the views.
 */
package com.alrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alrevia.host.Host;
import com.android.store.R;
import com.services.aidl.IAppService;

import org.junit.Test;

import java.net.ServerSocket;

public class HomeOverviewTest extends HomeTestBase {

    @Test
    public void theRunningDownloadShowsAndHidesWhenItEnds() throws Exception {
        launchWithCatalog();
        IAppService api = IAppService.Stub.asInterface(service.onBind(null));
        View overview = act.findViewById(R.id.progress_overview_v);
        TextView name = act.findViewById(R.id.overview_app_name);
        TextView progress = act.findViewById(R.id.overview_progress);
        TextView count = act.findViewById(R.id.overview_total_progress);
        assertEquals(View.GONE, overview.getVisibility());

        // A socket that accepts connections but never answers keeps the chess download running, so
        // the overview stays visible; once the block closes the socket, the test waits for the
        // overview to hide.
        try (ServerSocket silent = new ServerSocket(0)) {
            api.load("org.example.chess", "http://127.0.0.1:" + silent.getLocalPort() + "/chess.apk");
            assertTrue(Host.await(() -> overview.getVisibility() == View.VISIBLE && "Chess".equals(name.getText().toString()), 10000));
        }
        assertTrue(Host.await(() -> overview.getVisibility() == View.GONE, 10000));

        api.load("org.example.video", "http://127.0.0.1:18080/apk/video.apk");
        // The video apk is served in full, so its task finishes; the overview is expected hidden
        // again while its views still hold that last task.
        assertTrue(Host.await(() -> "Video".equals(name.getText().toString()) && overview.getVisibility() == View.GONE, 10000));
        assertEquals("100%", progress.getText().toString());
        assertEquals("1", count.getText().toString());
    }
}
