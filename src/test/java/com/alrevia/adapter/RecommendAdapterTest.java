/*
 * Builds a RecommendAdapter over a plain list in a bare activity and checks three things: each row
 * shows the app name and the image loaded from the test server; the item count stays at the size
 * the list had when the adapter was made; a click reports the app's package name. The server is
 * started first and stopped in finally because the image is fetched from it.
 */
package com.alrevia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevia.data.DataType;
import com.alrevia.data.serapp.SimpleApp;
import com.alrevia.host.Host;
import com.android.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode gives real bitmap pixels, which the colour check below needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendAdapterTest {

    @Test
    public void rowsShowNameAndImageKeepTheFirstCountAndReportClicks() throws Exception {
        Process server = Host.startServer();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            activity.setContentView(list);
            List<SimpleApp> apps = new ArrayList<>(List.of(
                    new SimpleApp(1, "Chess", "org.example.chess", 4f, "http://127.0.0.1:18080/img/chess.png", 1, DataType.UNINSTALL, "Games"),
                    new SimpleApp(2, "Video", "org.example.video", 4f, "http://127.0.0.1:18080/img/video.png", 1, DataType.UNINSTALL, "Video")));
            RecommendAdapter adapter = new RecommendAdapter(list, activity, apps);
            List<String> clicked = new ArrayList<>();
            adapter.setOnItemClickListener(clicked::add);
            list.setAdapter(adapter);
            // A third app added after the adapter was created must not add a row; the adapter is
            // expected to keep its first count of two.
            apps.add(new SimpleApp(3, "Tool", "org.example.tool", 4f, "", 1, DataType.UNINSTALL, "Tools"));
            // Waiting for two children lets layout run before the rows are read.
            assertTrue(Host.await(() -> list.getChildCount() == 2, 5000));
            assertEquals(2, adapter.getItemCount());

            ImageView image = list.getChildAt(1).findViewById(R.id.re_app_img);
            assertEquals("Video", ((TextView) list.getChildAt(1).findViewById(R.id.re_app_text)).getText().toString());
            // the placeholder shows at once: wait for the served image's colour
            int served = Color.rgb(0x5e, 0x35, 0xb1);
            // The drawable must be a BitmapDrawable whose pixel at (1, 1) has the served colour,
            // so the placeholder alone does not pass.
            assertTrue(Host.await(() -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == served, 10000));

            // The listener receives the clicked row's package name, here the second row's.
            list.getChildAt(1).performClick();
            assertEquals(List.of("org.example.video"), clicked);
        } finally {
            Host.stopServer(server);
        }
    }
}
