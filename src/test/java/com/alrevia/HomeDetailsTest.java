/*
 * Checks that clicking the first app on the home list starts the details screen with that app's
 * package, org.example.chess, as its packagename extra.
 */
package com.alrevia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;


public class HomeDetailsTest extends HomeTestBase {

    @Test
    public void anAppOpensItsDetails() throws Exception {
        launchWithCatalog();
        apps().getChildAt(0).performClick();
        Intent details = DownloadTest.nextStarted(intent -> intent.hasExtra("packagename"), 5000);
        assertEquals(AppDetailsAct.class.getName(), details.getComponent().getClassName());
        assertEquals("org.example.chess", details.getStringExtra("packagename"));
    }
}
