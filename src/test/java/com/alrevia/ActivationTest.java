/*
 * Starts the local test server, launches the home screen and checks a refused activation with code
 * 10014. The refusal must be shown with the device's details, written to the login log, and leave
 * the user logged out. The data host and the saved api host list must still point at the test
 * server.
 */
package com.alrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alrevia.host.Host;
import com.alrevia.utils.AppMain;
import com.android.store.R;
import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class ActivationTest extends HomeTestBase {

    @Test
    public void theRefusalShowsItsTipsIsLoggedAndTellsTheHosts() throws Exception {
        server = Host.startServer();
        launch();
        TextView tips = act.findViewById(R.id.task_tips_v);
        // The tips view stays empty until the login answer arrives, and up to 20 seconds are
        // allowed for it.
        assertTrue(Host.await(() -> tips.getText().length() > 0, 20000));
        UsrInfo usr = UsrInfo.Ins();
        // The expected text is the no_act_tips string, filled with id, SN, code, message, MAC and
        // hardware in that order.
        assertEquals(act.getString(R.string.no_act_tips, usr.getUsrID(), usr.getUsrSN(), 10014,
                "This device is not activated", usr.getUsrMAC(), Dev.Ins().getHardware()), tips.getText().toString());
        assertFalse(usr.isLoginOk());

        File log = new File(AppMain.ctx().getFilesDir(), "login_log_name.log");
        // the file is made before the answer is written to it: wait for the answer
        assertTrue(Host.await(() -> {
            String logged = text(log);
            return logged.contains("method=1-1-2") && logged.contains("10014");
        }, 5000));

        assertEquals("http://127.0.0.1:18080", HostUtil.Ins().getCurDataHost());
        // getInstance(null) depends on launch having already made the instance; without one it
        // would return null.
        assertEquals(List.of("http://127.0.0.1:18080/api"), AppAdapter.getInstance(null).getHost());
        // the refusal ends the login: no heartbeat follows
        Host.idleFor(1500);
        assertFalse(usr.isLoginOk());
        assertTrue(text(log).contains("method=1-1-2"));
    }
}
