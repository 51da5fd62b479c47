/*
 * Checks that the launcher's network speed label comes to show a nonzero figure in KB/S or MB/S
 * while the shadowed traffic stats report a rising count of received bytes.
 */
package com.alrevia;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alrevia.host.Host;
import com.android.store.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowTrafficStats;


public class HomeNetSpeedTest extends HomeTestBase {

    @Test
    public void netSpeedShows() {
        launch();
        TextView speed = act.findViewById(R.id.net_speed_valv);
        int[] received = {0};
        assertTrue(Host.await(() -> {
            // Each poll adds 50000 bytes to the total, so the count keeps growing between
            // refreshes of the label; the one-element array lets the lambda change it.
            ShadowTrafficStats.setTotalRxBytes(received[0] += 50000);
            return speed.getText().toString().matches("[1-9][0-9.]*[KM]B/S");
        }, 10000));
    }
}
