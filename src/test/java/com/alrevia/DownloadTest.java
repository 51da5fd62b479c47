/*
 * Follows one app from the home list through its details screen: the download, the install intent
 * handed to the system, the package appearing, and opening the app. Its static helpers open the
 * details from an intent, record every label a button shows, and wait for a chosen started
 * activity. DownloadFailureTest and HomeDetailsTest use these helpers too.
 */
package com.alrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.alrevia.data.DataType;
import com.alrevia.host.Host;
import com.alrevia.utils.AppMain;
import com.alrevia.utils.db.GreenDaoMgr;
import com.android.store.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class DownloadTest extends HomeTestBase {

    /** Opens the details of the app the launcher shows first, as a click on it does. */
    static AppDetailsAct openDetails(Intent intent) {
        return Robolectric.buildActivity(AppDetailsAct.class, intent).setup().get();
    }

    /** Every label the button shows from now on. */
    static List<String> labels(TextView button) {
        // The list grows as the button's text changes; callers keep the returned reference and
        // check it later.
        List<String> labels = new ArrayList<>();
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // afterTextChanged sees the finished text of each change, so each entry is one
                // whole label.
                labels.add(s.toString());
            }
        });
        return labels;
    }

    static Intent nextStarted(long timeoutMs) {
        return nextStarted(intent -> true, timeoutMs);
    }

    /**
     * The next started activity that wanted takes, passing over others, such as the store's own
     * update that the launch installs meanwhile; null if none came in time.
     */
    static Intent nextStarted(Predicate<Intent> wanted, long timeoutMs) {
        // A one-slot array lets the lambda keep the intent it took, because a lambda cannot
        // reassign a local variable.
        Intent[] started = new Intent[1];
        // Each poll removes one intent from Robolectric's queue. An intent that wanted rejects is
        // dropped and not put back.
        return Host.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && wanted.test(started[0]), timeoutMs) ? started[0] : null;
    }

    @Test
    public void anAppIsDownloadedInstalledAndOpened() throws Exception {
        launchWithCatalog();
        apps().getChildAt(0).performClick();
        // Under Robolectric the click only records the started activity, so the details screen is
        // built here from the intent that the click produced.
        AppDetailsAct details = openDetails(nextStarted(intent -> intent.hasExtra("packagename"), 5000));
        TextView button = details.findViewById(R.id.download_btn_v);
        assertTrue(Host.await(() -> details.getString(R.string.add_download_list).equals(button.getText().toString()), 10000));
        List<String> labels = labels(button);

        button.performClick();
        // Up to 20 seconds are allowed for the download and the install intent. Intents whose path
        // does not end in /chess.apk, such as the store's own update, are passed over.
        Intent install = nextStarted(intent -> intent.getData() != null && intent.getData().getPath().endsWith("/chess.apk"), 20000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The apk is offered as a content Uri from the app's file provider, not as a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.android.store.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(Host.await(() -> labels.contains(details.getString(R.string.installing)), 5000));
        // The 100% label must have been shown at some point during the download.
        assertTrue(labels.contains(details.getString(R.string.downloading) + " 100%"));

        install("org.example.chess", 3);
        // The details screen and the database react to the added-package broadcast; both changes
        // are awaited below.
        AppMain.ctx().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.chess")));
        assertTrue(Host.await(() -> details.getString(R.string.open_app).equals(button.getText().toString()), 10000));
        assertTrue(Host.await(() -> GreenDaoMgr.getInstance().querySerAppForPck("org.example.chess").getStatus() == DataType.INSTALL, 10000));

        button.performClick();
        // With the app installed, the second click starts the app's own component.
        assertEquals("org.example.chess", nextStarted(intent -> intent.getComponent() != null, 5000).getComponent().getPackageName());
    }
}
