/*
 * Calls the service's bound interface directly, without the activity, and checks task handling:
 * the task queue, the status reported through onDataTypeChange, pausing and cancelling, the
 * uninstall request and clearing old files. It also checks that a download is not installed when a
 * listener throws during it, or when the task is paused partway through the transfer. Listeners
 * record callbacks into copy-on-write lists so that the test can read them while callbacks are
 * still being added.
 */
package com.alrevia;

import static com.alrevia.DownloadTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.alrevia.host.Host;
import com.alrevia.utils.SystemUtils;
import com.services.aidl.IAppService;
import com.services.aidl.IProgressListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServiceCallsTest extends HomeTestBase {

    @Test
    public void taskStatusPauseCancelUninstallAndClearingWork() throws Exception {
        IAppService service = IAppService.Stub.asInterface(Host.startH3Service().onBind(null));
        List<String> types = new CopyOnWriteArrayList<>();
        // Only onDataTypeChange is recorded here: each getTaskStatus call is expected to report
        // the task's state through it.
        service.registerProgressListener(new IProgressListener.Stub() {
            public void onProgress(String pkg, int progress) {
            }

            public void onStatus(String pkg, boolean isSuccess, String message) {
            }

            public void onUpdateTaskNum(int taskNum) {
            }

            public void onUpdateCurTask(String curTask) {
            }

            public void onDataTypeChange(String type) {
                types.add(type);
            }
        });

        // a server that takes the connection and never answers holds the one download thread
        try (ServerSocket silent = new ServerSocket(0)) {
            service.load("a", "http://127.0.0.1:" + silent.getLocalPort() + "/a.apk");
            service.load("b", "http://127.0.0.1:" + silent.getLocalPort() + "/b.apk");
            // Both tasks stay in the list in load order while a's download hangs on the silent
            // socket.
            assertEquals(List.of("a", "b"), service.getCurTaskList());
            service.getTaskStatus("b");
            // b, still queued behind a, is expected to be reported as DOWNLOADING.
            assertTrue(Host.await(() -> types.equals(List.of("DOWNLOADING")), 5000));
            service.pauseTask("b");
            service.getTaskStatus("b");
            service.cancelTask("a");
            service.getTaskStatus("a");
            // After b is paused and a is cancelled, the two status queries report PAUSE for b and
            // NONE for a. The task list is then empty, so a paused task is expected to leave the
            // list too.
            assertTrue(Host.await(() -> types.equals(List.of("DOWNLOADING", "PAUSE", "NONE")), 5000));
            assertEquals(Collections.emptyList(), service.getCurTaskList());
        }

        service.uninstall("org.example.tool");
        // Uninstall is expected to start a system delete activity whose data is a package: URI for
        // the named package.
        Intent delete = nextStarted(5000);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:org.example.tool", delete.getDataString());

        File old = new File(new File(SystemUtils.getStorageDir(), "h3_app_market"), "old.apk");
        // The test waits for the service to create its folder under storage, then places a file
        // there for clearOldF to delete.
        assertTrue(Host.await(() -> old.getParentFile().isDirectory(), 5000));
        assertTrue(old.createNewFile());
        service.clearOldF();
        assertTrue(Host.await(() -> !old.exists(), 5000));
    }

    /** Writes down each progress and status that the service reports. */
    static class Recorder extends IProgressListener.Stub {
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onProgress(String pkg, int progress) {
            events.add("progress " + pkg);
        }

        public void onStatus(String pkg, boolean isSuccess, String message) {
            events.add("status " + pkg + " " + isSuccess);
        }

        public void onUpdateTaskNum(int taskNum) {
        }

        public void onUpdateCurTask(String curTask) throws RemoteException {
        }

        public void onDataTypeChange(String type) {
        }
    }

    @Test
    public void aTaskWhoseListenerDiesOrThatIsPausedWhileItDownloadsIsNotInstalled() throws Exception {
        server = Host.startServer();
        IAppService service = IAppService.Stub.asInterface(Host.startH3Service().onBind(null));
        // This listener throws DeadObjectException when told the current task, as a listener in a
        // dead process would; the first tool download is then expected to report failure and not
        // install.
        Recorder dying = new Recorder() {
            public void onUpdateCurTask(String curTask) throws RemoteException {
                throw new DeadObjectException();
            }
        };
        Recorder recorder = new Recorder();
        service.registerProgressListener(dying);
        service.registerProgressListener(recorder);
        service.load("org.example.tool", "http://127.0.0.1:18080/apk/tool.apk");
        assertTrue(Host.await(() -> recorder.events.contains("status org.example.tool false"), 10000));
        // With the throwing listener unregistered, the same load is expected to go through and
        // start an install of tool.apk.
        service.unregisterProgressListener(dying);
        service.load("org.example.tool", "http://127.0.0.1:18080/apk/tool.apk");
        // The matched intent must carry data whose path ends in /tool.apk.
        assertNotNull(nextStarted(intent -> intent.getData() != null && intent.getData().getPath().endsWith("/tool.apk"), 20000));

        // a server that sends half the file, then the rest once the task is paused
        byte[] apk = Files.readAllBytes(Paths.get("target/server-data/apk/chess.apk"));
        CountDownLatch paused = new CountDownLatch(1);
        try (ServerSocket halting = new ServerSocket(0)) {
            // The server sends headers with the full length and the first half of the body, then
            // waits up to 10 seconds on the latch before sending the rest. For a 1001-byte apk
            // that is 500 bytes, then 501 after the pause.
            new Thread(() -> {
                try (Socket socket = halting.accept(); OutputStream out = socket.getOutputStream()) {
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length + "\r\nConnection: close\r\n\r\n").getBytes());
                    out.write(apk, 0, apk.length / 2);
                    out.flush();
                    paused.await(10, TimeUnit.SECONDS);
                    out.write(apk, apk.length / 2, apk.length - apk.length / 2);
                } catch (Exception e) {
                }
            }).start();
            service.load("org.example.chess", "http://127.0.0.1:" + halting.getLocalPort() + "/chess.apk");
            // The first progress report shows that the download has started reading the half
            // already sent.
            assertTrue(Host.await(() -> recorder.events.contains("progress org.example.chess"), 10000));
            service.pauseTask("org.example.chess");
            // The rest of the file is sent only after pauseTask, so the failure status and the
            // missing install come from the pause and not from a short file.
            paused.countDown();
            assertTrue(Host.await(() -> recorder.events.contains("status org.example.chess false"), 10000));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
