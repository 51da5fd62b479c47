/*
 * Drives AppManager's login directly, without the home screen, for two device types, and records
 * each activation result reported to an OnActListener. The first type logs in on the device with
 * no server and succeeds with null tips. The second type goes to the test server, is refused with
 * code 10014, and its request is logged as method 1-1-9.
 */
package com.alrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrevia.host.Host;
import com.alrevia.manager.AppManager;
import com.alrevia.utils.AppMain;
import com.android.store.R;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceTypeTest extends HomeTestBase {

    /**
     * Results arrive on other threads, so a copy-on-write list lets the polling test read it while
     * entries are being added.
     */
    private final List<Object[]> acts = new CopyOnWriteArrayList<>();

    private void login(int devType) {
        AppManager manager = AppManager.getInstance();
        // Only onAct is recorded; the image, notice and update callbacks are ignored.
        manager.addActListener(new OnActListener() {
            public void onAct(boolean ok, String tips) {
                acts.add(new Object[]{ok, tips});
            }

            public void onImg(String img) {
            }

            public void onInfo(String title, String content) {
            }

            public void onUpdate(File apk, String tips) {
            }
        });
        // The hosts come from the server_hosts resource, and devType is the last argument; every
        // other argument is the same for both runs.
        manager.init(AppMain.ctx(), AppMain.ctx().getString(R.string.server_hosts), "", "", "store_user", "store",
                "tv", true, devType);
        manager.login(AppMain.ctx(), false);
    }

    @Test
    public void eachDeviceTypeLogsInAsInitTaskSays() throws Exception {
        // 17177171 logs in on the device alone: no server runs
        login(17177171);
        assertTrue(Host.await(() -> acts.size() == 1, 5000));
        assertEquals(true, acts.get(0)[0]);
        assertNull(acts.get(0)[1]);
        assertEquals("com.android.store", UsrInfo.Ins().getUsrID());

        // The first session is ended before the second login, and the list is cleared so that the
        // count of one applies to the new run only.
        AppManager.getInstance().destroy();
        acts.clear();
        server = Host.startServer();
        login(17177173);
        assertTrue(Host.await(() -> acts.size() == 1, 20000));
        assertEquals(false, acts.get(0)[0]);
        UsrInfo usr = UsrInfo.Ins();
        assertFalse(usr.isLoginOk());
        String tips = (String) acts.get(0)[1];
        // Without activation the ID line is empty, and the MAC fills the SN line.
        assertTrue(tips, tips.startsWith("Not activated\nID: \nSN: " + usr.getUsrMAC() + "\nCode: 10014 This device is not activated"));
        File log = new File(AppMain.ctx().getFilesDir(), "login_log_name.log");
        assertTrue(Host.await(() -> text(log).contains("method=1-1-9"), 5000));
    }
}
