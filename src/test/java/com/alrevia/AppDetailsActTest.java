/*
 * Opens the app details screen under Robolectric, once for a package stored in the local database
 * and once for a package that is not stored. For the stored app, the name, description, version,
 * rating and button label must all show. For the unknown package, the fields must stay empty.
 */
package com.alrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alrevia.data.DataType;
import com.alrevia.data.serapp.SerApp;
import com.alrevia.host.Host;
import com.alrevia.utils.AppMain;
import com.alrevia.utils.db.GreenDaoMgr;
import com.alrevia.widgets.StarBarView;
import com.android.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs the activity on the JVM. This class does not extend HomeTestBase, so no home
 * screen is launched first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsActTest {

    private static AppDetailsAct open(String packageName) {
        // The details screen looks up its app by the packagename extra.
        Intent intent = new Intent(AppMain.ctx(), AppDetailsAct.class).putExtra("packagename", packageName);
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(AppDetailsAct.class, intent).setup().get();
    }

    @Test
    public void showsStoredAppAndLeavesUnknownPackageAlone() {
        // The app is stored with status UPDATE, which matches the update_app label checked on the
        // button below.
        GreenDaoMgr.getInstance().insertSerApp(new SerApp(7, "Chess", "org.chess", "12", "Play chess",
                "img/chess.png", "apk/chess.apk", 1, DataType.UPDATE, "Games", 4.5f));

        AppDetailsAct act = open("org.chess");
        // the details are filled before the button's label is set: wait for the label
        TextView button = act.findViewById(R.id.download_btn_v);
        assertTrue(Host.await(() -> button.getText().length() > 0, 10000));
        assertEquals("Chess", ((TextView) act.findViewById(R.id.main_ver_v)).getText().toString());
        assertEquals("Play chess", ((TextView) act.findViewById(R.id.main_title_v)).getText().toString());
        assertEquals(act.getString(R.string.version_head, "12"), ((TextView) act.findViewById(R.id.main_info_v)).getText().toString());
        // The rating is compared with zero tolerance, so 4.5 must come through exactly.
        assertEquals(4.5f, ((StarBarView) act.findViewById(R.id.main_star_v)).getRating(), 0f);
        assertEquals(act.getString(R.string.update_app), button.getText().toString());

        AppDetailsAct unknown = open("org.unknown");
        // No label is awaited for the unknown package. Half a second of idle time lets any pending
        // work run before the empty fields are checked.
        Host.idleFor(500);
        assertEquals("", ((TextView) unknown.findViewById(R.id.main_ver_v)).getText().toString());
        assertEquals("", ((TextView) unknown.findViewById(R.id.download_btn_v)).getText().toString());
    }
}
