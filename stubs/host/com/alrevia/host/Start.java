// The start: runs the launcher screen under Robolectric, its host here, against the stand-in
// server with the example data; prints the kinds and apps it shows and writes a screenshot to
// target/start-screenshot.png. Run by start.sh (mvn test -Dtest=Start).
package com.alrevia.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrevia.HomeAct;
import com.android.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Process server = Host.startServer();
        try {
            Host.startH3Service();
            HomeAct act = Robolectric.buildActivity(HomeAct.class).setup().get();
            RecyclerView kinds = act.findViewById(R.id.kind_rv);
            RecyclerView apps = act.findViewById(R.id.apps_rv);
            if (!Host.await(() -> apps.getChildCount() > 0, 60000)) {
                throw new AssertionError("the catalog did not show");
            }
            Host.idleFor(3000);
            System.out.println("Kinds: " + String.join(", ", Host.shown(kinds, R.id.kind_v)));
            System.out.println("Apps:  " + String.join(", ", Host.shown(apps, R.id.app_title_v)));
            System.out.println("Tips:  " + ((TextView) act.findViewById(R.id.task_tips_v)).getText().toString().replace("\n", " / "));

            View screen = act.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screenshot.png");
        } finally {
            Host.stopServer(server);
        }
    }
}
