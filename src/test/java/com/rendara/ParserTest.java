/*
 * Feeds JSON answers to ResponseParser, AppListParser and ActLoginParser and checks what they set.
 * That covers the shared UsrInfo login flags for each result code, the update list filtered by
 * package and version, server hosts handed to HostUtil and saved, client credentials, image and
 * notice flags, and the relogin interval. UsrInfo is a singleton reset before each test, so each
 * test starts from the same user state. answer() wraps a data value in the code, msg and data
 * envelope that the parsers read.
 */
package com.rendara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.parse.ActLoginParser;
import com.rendara.parse.AppListParser;
import com.rendara.parse.ResponseParser;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private Context context;
    /**
     * Held once and reset in setUp, since each parser writes into this same instance.
     */
    private final UsrInfo usr = UsrInfo.Ins();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        usr.reset();
    }

    /**
     * For code 10014 and data {} this gives code 10014, msg "m10014" and data {}, so each message
     * is "m" followed by the code.
     */
    private static String answer(int code, String data) {
        return "{\"code\":" + code + ",\"msg\":\"m" + code + "\",\"data\":" + data + "}";
    }

    /**
     * Checks all three flags together, so a code that sets one flag is also seen not to set the
     * others.
     */
    private void assertState(boolean loginOk, boolean needPay, boolean needPS) {
        assertEquals(loginOk, usr.isLoginOk());
        assertEquals(needPay, usr.isNeedPay());
        assertEquals(needPS, usr.isNeedPS());
    }

    @Test
    public void eachCodeSetsTheUserState() {
        ResponseParser parser = new ResponseParser(context);
        // Codes 0, 10012, 10017 and 10020 all count as logged in with no other flag set; the
        // parser keeps the code and message of the latest answer.
        for (int code : new int[]{0, 10012, 10017, 10020}) {
            parser.parse(answer(code, "{}"));
            assertState(true, false, false);
            assertEquals(code, parser.getCode());
            assertEquals("m" + code, parser.getMessage());
        }
        // 10016 sets only needPay, 10015 sets only needPS, and 10014 clears all three flags.
        parser.parse(answer(10016, "{}"));
        assertState(false, true, false);
        parser.parse(answer(10015, "{}"));
        assertState(false, false, true);
        parser.parse(answer(10014, "{}"));
        assertState(false, false, false);
    }

    @Test
    public void emptyInputKeepsTheStateAndMalformedInputClearsIt() {
        ResponseParser parser = new ResponseParser(context);
        parser.parse(answer(0, "{}"));
        // An empty string changes nothing: the login from code 0 stays and the update list stays
        // empty.
        parser.parse("");
        assertTrue(usr.isLoginOk());
        assertTrue(parser.getUpdateApps().isEmpty());
        // the code is kept from the last answer, so only a new parser is cleared by broken input
        parser.parse("{\"data\":{\"client\":{\"token\":");
        assertTrue(usr.isLoginOk());
        new ResponseParser(context).parse("{\"data\":{\"client\":{\"token\":");
        assertFalse(usr.isLoginOk());
    }

    @Test
    public void upgradesOnlyTrackedPackagesWithAHigherNumericVersion() {
        // this app is version 1; org.tracked, type 0, is tracked as version 0 though not installed
        AppAdapter.getInstance(context).saveStr("KEY_EX_NEED_CHECK_UPDATE_PACKAGE", "[\"org.tracked-0\",\"org.other-1\"]");
        ResponseParser parser = new ResponseParser(context);
        // Two results are expected in entry order: the store's /self.apk at version 2, whose keys
        // come in another order, and org.tracked. Dropped are the same version 1, org.other, the
        // untracked org.unknown, the non-numeric version and the url-less version 3.
        parser.parse(answer(0, "{\"app\":{\"upgrade\":["
                + "{\"packagename\":\"com.android.store\",\"version\":\"1\",\"url\":\"/same.apk\"},"
                + "{\"url\":\"/self.apk\",\"version\":\"2\",\"packagename\":\"com.android.store\"},"
                + "{\"packagename\":\"org.tracked\",\"version\":\"1\",\"url\":\"/tracked.apk\"},"
                + "{\"packagename\":\"org.other\",\"version\":\"5\",\"url\":\"/other.apk\"},"
                + "{\"packagename\":\"org.unknown\",\"version\":\"9\",\"url\":\"/unknown.apk\"},"
                + "{\"packagename\":\"com.android.store\",\"version\":\"x\",\"url\":\"/bad.apk\"},"
                + "{\"packagename\":\"com.android.store\",\"version\":\"3\"}]}}"));
        List<UpdateApp> apps = parser.getUpdateApps();
        assertEquals(2, apps.size());
        assertEquals("com.android.store", apps.get(0).getPackageName());
        assertEquals("/self.apk", apps.get(0).getUrl());
        assertEquals("org.tracked", apps.get(1).getPackageName());
    }

    /** Parses on another thread, so that a parse that never ends fails the test instead of hanging it. */
    private static void parseInTime(ResponseParser parser, String json) throws Exception {
        // The thread is a daemon, so a parse stuck past the 10-second get timeout can't keep the
        // test JVM alive.
        Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }).submit(() -> parser.parse(json)).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void nullsBooleansAndOddShapesAreSkippedAndTheParseEnds() throws Exception {
        ResponseParser parser = new ResponseParser(context);
        // A null msg and a boolean data are skipped, and code 0 is still read.
        parseInTime(parser, "{\"code\":0,\"msg\":null,\"data\":true}");
        assertEquals(0, parser.getCode());
        // An object msg, an array code, a null app, an array server and a string client must all
        // be passed over without hanging.
        parseInTime(parser, "{\"msg\":{\"a\":1},\"code\":[1],\"data\":{\"app\":null,\"server\":[1],\"client\":\"c\"}}");
        // the code after data is read only when everything before it was skipped
        parseInTime(parser, "{\"msg\":false,\"data\":{\"app\":{\"contact\":null,\"upgrade\":{}},"
                + "\"server\":{\"api\":\"/api\",\"hosts\":[\"http://h0\",null]}},\"code\":10014}");
        // Code 10014 comes last here, after nulls inside app, an object where upgrade's list would
        // be, and a null host; it is still read and clears the login flags.
        assertEquals(10014, parser.getCode());
        assertState(false, false, false);
    }

    @Test
    public void anUpdateOfATrackedPackageWithoutItsOwnTipIsKept() {
        AppAdapter.getInstance(context).saveStr("KEY_EX_NEED_CHECK_UPDATE_PACKAGE", "[\"org.tracked-0\"]");
        AppAdapter.getInstance(context).saveStr("KEY_EX_NEED_CHECK_UPDATE_TIPS", "[\"store tip\"]");
        ResponseParser parser = new ResponseParser(context);
        // With one tip saved and one tracked package, the update of org.tracked is still kept and
        // its tips are null.
        parser.parse(answer(0, "{\"app\":{\"upgrade\":[{\"packagename\":\"org.tracked\",\"version\":\"1\",\"url\":\"/t.apk\"}]}}"));
        assertEquals(1, parser.getUpdateApps().size());
        assertNull(parser.getUpdateApps().get(0).getTips());
    }

    @Test
    public void serverHostsGoToHostUtilAndAreSaved() {
        new ResponseParser(context).parse(answer(10014, "{\"server\":{\"api\":\"/api\",\"hosts\":["
                + "{\"url\":\"http://h1\"},{\"url\":\"\"},{\"url\":\"http://h1\"},{\"url\":\"http://h2\"}]}}"));
        HostUtil hosts = HostUtil.Ins();
        assertEquals(2, hosts.getApiHostNum());
        assertEquals("http://h1/api", hosts.getCurApiHost());
        assertEquals("http://h1", hosts.getCurDataHost());
        // The saved list holds the full api URLs in order.
        assertEquals(Arrays.asList("http://h1/api", "http://h2/api"), AppAdapter.getInstance(null).getHost());

        // Switching moves to the next api host and wraps after the last: h1, then h2, then h1.
        hosts.switchNextApiHost();
        assertEquals("http://h2/api", hosts.getCurApiHost());
        hosts.switchNextApiHost();
        assertEquals("http://h1/api", hosts.getCurApiHost());
    }

    @Test
    public void clientFieldsFillTheUser() {
        // duration and expire_time are sent as well, but only the id, password and token are
        // checked.
        new ResponseParser(context).parse(answer(0, "{\"client\":{\"client_id\":\"c1\",\"password\":\"p1\","
                + "\"token\":\"t1\",\"duration\":\"30\",\"expire_time\":\"1700000000\"}}"));
        assertEquals("c1", usr.getUsrID());
        assertEquals("p1", usr.getUsrPS());
        assertEquals("t1", usr.getUsrTOKEN());
    }

    @Test
    public void appListParserReadsStateImageAndNotice() {
        AppListParser parser = new AppListParser(context);
        String data = "{\"img\":\"/a.png\",\"notice\":{\"title\":\"T\",\"content\":\"C\"},"
                + "\"app\":{\"upgrade\":[{\"packagename\":\"com.android.store\",\"version\":\"2\",\"url\":\"/s.apk\"}]}}";
        // Code 10014 clears the login, yet the message, image, notice and one update are all still
        // read.
        parser.parse(answer(10014, data));
        assertFalse(usr.isLoginOk());
        assertEquals(10014, parser.getCode());
        assertEquals("m10014", parser.getMessage());
        assertTrue(parser.hasImgUpdate());
        assertEquals("/a.png", parser.getImg());
        assertTrue(parser.hasNoticeUpdate());
        assertEquals("T", parser.getNoticeTitle());
        assertEquals("C", parser.getNoticeContent());
        assertEquals(1, parser.getUpdateApps().size());

        parser.setImgUpdate(false);
        parser.setNoticeUpdate(false);
        // After both flags are cleared, the same image and notice arriving again are expected not
        // to raise them.
        parser.parse(answer(0, data));
        assertTrue(usr.isLoginOk());
        assertFalse(parser.hasImgUpdate());
        assertFalse(parser.hasNoticeUpdate());

        AppListParser broken = new AppListParser(context);
        // Text that is not JSON, given to a new parser, clears the login, raises no image flag and
        // leaves no updates.
        broken.parse("not json");
        assertFalse(usr.isLoginOk());
        assertFalse(broken.hasImgUpdate());
        assertTrue(broken.getUpdateApps().isEmpty());
    }

    @Test
    public void actLoginParserReadsIntervalAndAsksForReloginWhenTheSessionIsGone() {
        ActLoginParser parser = new ActLoginParser(context);
        // interval is given in seconds: 5 becomes 5000 ms.
        parser.parse(answer(0, "{\"interval\":5,\"img\":\"/i.png\"}"));
        assertFalse(parser.needRelogin());
        assertEquals(5000L, parser.getInterval());
        assertTrue(parser.hasImgUpdate());
        parser.clearImgUpdate();
        assertFalse(parser.hasImgUpdate());

        // With code 10014 a relogin is needed and the interval becomes 60000 ms; the image is not
        // flagged, even though one is sent.
        parser.parse(answer(10014, "{\"img\":\"/i.png\"}"));
        assertTrue(parser.needRelogin());
        assertEquals(60000L, parser.getInterval());
        assertFalse(parser.hasImgUpdate());
        assertNull(parser.getNoticeContent());
    }
}
