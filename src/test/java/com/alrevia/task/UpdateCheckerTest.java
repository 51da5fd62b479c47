/*
 * Feeds update.json-style arrays to UpdateChecker.parseUpdates and checks which download URL it
 * keeps across calls.
 */
package com.alrevia.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * Builds one entry with the keys package_name, version and url.
     */
    private static String entry(String pkg, String version, String url) {
        return "{\"package_name\":\"" + pkg + "\",\"version\":\"" + version + "\",\"url\":\"" + url + "\"}";
    }

    @Test
    public void onlyAHigherNumericVersionOfThisPackageCountsAndTheLastOneWins() {
        UpdateChecker checker = new UpdateChecker();
        // this app is version 1
        checker.parseUpdates("[" + entry("org.other", "9", "/other.apk") + ","
                + entry("com.android.store", "1", "/same.apk") + ","
                + entry("com.android.store", "x", "/bad.apk") + ","
                + "{\"version\":\"5\",\"url\":\"/nopackage.apk\"}, 7]");
        // The first array holds another package, the same version 1, a non-numeric version, an
        // entry without a package and a bare number; all are passed over, so no URL is set.
        assertNull(checker.getDownloadUrl());

        checker.parseUpdates("[" + entry("com.android.store", "3", "/three.apk") + ","
                + entry("com.android.store", "2", "/two.apk") + "]");
        // Versions 3 and 2 are both above 1, and the later entry in the array wins, giving
        // /two.apk.
        assertEquals("/two.apk", checker.getDownloadUrl());

        checker.parseUpdates("not json");
        checker.parseUpdates("");
        // Text that is not JSON, or is empty, leaves the earlier result in place.
        assertEquals("/two.apk", checker.getDownloadUrl());
    }
}
