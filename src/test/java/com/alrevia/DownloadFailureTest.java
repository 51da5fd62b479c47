/*
 * Checks that a download which is not a valid APK (a PNG) or is missing from the server fails. In
 * each case the button goes back to its install label, no file is left in the market folder and no
 * install screen is started. Both cases run through the same loop over two server paths.
 */
package com.alrevia;

import static com.alrevia.DownloadTest.labels;
import static com.alrevia.DownloadTest.openDetails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alrevia.data.DataType;
import com.alrevia.data.serapp.SerApp;
import com.alrevia.host.Host;
import com.alrevia.utils.AppMain;
import com.alrevia.utils.SystemUtils;
import com.alrevia.utils.db.GreenDaoMgr;
import com.android.store.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

public class DownloadFailureTest extends HomeTestBase {

    @Test
    public void aDownloadThatIsNoApkOrMissingFailsAndIsDeleted() throws Exception {
        server = Host.startServer();
        Host.startH3Service();
        File folder = new File(SystemUtils.getStorageDir(), "h3_app_market");
        for (String url : new String[]{"img/chess.png", "apk/missing.apk"}) {
            // The path's hash gives each case its own package name and id, so the two stored rows
            // do not clash.
            String pkg = "org.example." + url.hashCode();
            GreenDaoMgr.getInstance().insertSerApp(new SerApp(url.hashCode(), "Broken", pkg, "1", "", "",
                    "http://127.0.0.1:18080/" + url, 1, DataType.UNINSTALL, "Games", 3f));
            AppDetailsAct details = openDetails(new Intent(AppMain.ctx(), AppDetailsAct.class).putExtra("packagename", pkg));
            TextView button = details.findViewById(R.id.download_btn_v);
            String install = details.getString(R.string.add_download_list);
            assertTrue(Host.await(() -> install.equals(button.getText().toString()), 10000));
            // Labels are collected only from this point on, so the first entry is the label set by
            // the click.
            List<String> labels = labels(button);

            button.performClick();
            // The download counts as finished once the label has changed more than once and is
            // back to the install text.
            assertTrue(Host.await(() -> labels.size() > 1 && install.equals(labels.get(labels.size() - 1)), 10000));
            assertEquals(details.getString(R.string.downloading), labels.get(0));
            // The file name is the part of the path after its first slash; for example,
            // img/chess.png gives chess.png.
            assertFalse(new File(folder, url.substring(url.indexOf('/') + 1)).exists());
            // No started activity means no install was attempted.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
