// Host glue for Robolectric, which hosts the app here in place of an Android TV box: starts the
// stand-in server (stubs/server) on the address of the app's setting, starts H3Service for the
// screens that bind it, and runs the main looper until what a screen waits for has come.
package com.alrevia.host;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrevia.services.H3Service;
import com.alrevia.utils.AppMain;
import com.android.store.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /**
     * Starts the stand-in server on the port of the setting server_hosts, serving dataDir, and
     * waits until it says that it listens; its request log goes to target/server.log.
     */
    public static Process startServer(String dataDir) throws Exception {
        int port = Uri.parse(AppMain.ctx().getString(R.string.server_hosts).split(";")[0]).getPort();
        Process server = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(port),
                new File(dataDir).getAbsolutePath())
                .redirectError(ProcessBuilder.Redirect.appendTo(new File("target/server.log"))).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null) {
            server.destroy();
            throw new IllegalStateException("the stand-in server did not start: see target/server.log");
        }
        return server;
    }

    /** Stops the stand-in server and waits until its port is free. */
    public static void stopServer(Process server) throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    public static Process startServer() throws Exception {
        return startServer("target/server-data");
    }

    /** Creates H3Service and hands its binder to the screens that bind it, as the system does. */
    public static H3Service startH3Service() {
        H3Service service = Robolectric.buildService(H3Service.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(AppMain.ctx(), H3Service.class), service.onBind(null));
        return service;
    }

    /** The texts of the view with the given id in each row that a list shows. */
    public static List<String> shown(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Runs the main looper until done holds; false if it did not within timeoutMs of real time
     * (the looper's clock stands still while it idles).
     */
    public static boolean await(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper for ms. */
    public static void idleFor(long ms) {
        await(() -> false, ms);
    }
}
