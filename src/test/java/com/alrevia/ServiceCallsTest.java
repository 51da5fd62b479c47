package com.alrevia;

import static com.alrevia.DownloadTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrevia.host.Host;
import com.alrevia.utils.SystemUtils;
import com.services.aidl.IAppService;
import com.services.aidl.IProgressListener;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceCallsTest extends HomeTestBase {

    @Test
    public void taskStatusPauseCancelUninstallAndClearingWork() throws Exception {
        IAppService service = IAppService.Stub.asInterface(Host.startH3Service().onBind(null));
        List<String> types = new CopyOnWriteArrayList<>();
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
            assertEquals(List.of("a", "b"), service.getCurTaskList());
            service.getTaskStatus("b");
            assertTrue(Host.await(() -> types.equals(List.of("DOWNLOADING")), 5000));
            service.pauseTask("b");
            service.getTaskStatus("b");
            service.cancelTask("a");
            service.getTaskStatus("a");
            assertTrue(Host.await(() -> types.equals(List.of("DOWNLOADING", "PAUSE", "NONE")), 5000));
            assertEquals(Collections.emptyList(), service.getCurTaskList());
        }

        service.uninstall("org.example.tool");
        Intent delete = nextStarted(5000);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:org.example.tool", delete.getDataString());

        File old = new File(new File(SystemUtils.getStorageDir(), "h3_app_market"), "old.apk");
        assertTrue(Host.await(() -> old.getParentFile().isDirectory(), 5000));
        assertTrue(old.createNewFile());
        service.clearOldF();
        assertTrue(Host.await(() -> !old.exists(), 5000));
    }
}
