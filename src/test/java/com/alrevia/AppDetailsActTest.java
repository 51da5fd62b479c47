package com.alrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.alrevia.data.DataType;
import com.alrevia.data.serapp.SerApp;
import com.alrevia.utils.AppMain;
import com.alrevia.utils.db.GeenDaoMgr;
import com.alrevia.widgets.StarBarView;
import com.android.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsActTest {

    private static void await(BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static AppDetailsAct open(String packageName) {
        Intent intent = new Intent(AppMain.ctx(), AppDetailsAct.class).putExtra("packagename", packageName);
        return Robolectric.buildActivity(AppDetailsAct.class, intent).setup().get();
    }

    @Test
    public void showsStoredAppAndLeavesUnknownPackageAlone() {
        GeenDaoMgr.getInstance().insertSerApp(new SerApp(7, "Chess", "org.chess", "12", "Play chess",
                "img/chess.png", "apk/chess.apk", 1, DataType.UPDATE, "Games", 4.5f));

        AppDetailsAct act = open("org.chess");
        TextView name = act.findViewById(R.id.main_ver_v);
        await(() -> name.getText().length() > 0);
        assertEquals("Chess", name.getText().toString());
        assertEquals("Play chess", ((TextView) act.findViewById(R.id.main_title_v)).getText().toString());
        assertEquals(act.getString(R.string.version_head, "12"), ((TextView) act.findViewById(R.id.main_info_v)).getText().toString());
        assertEquals(4.5f, ((StarBarView) act.findViewById(R.id.main_star_v)).getRating(), 0f);
        assertEquals(act.getString(R.string.update_app), ((TextView) act.findViewById(R.id.download_btn_v)).getText().toString());

        AppDetailsAct unknown = open("org.unknown");
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) unknown.findViewById(R.id.main_ver_v)).getText().toString());
        assertEquals("", ((TextView) unknown.findViewById(R.id.download_btn_v)).getText().toString());
    }
}
