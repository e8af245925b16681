package com.brirovel.jpsales;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

import server.AppServer;

/**
 * The start, a run and not a test: `mvn -B test -Dtest=StartApp` starts the app's server stand-in
 * on this machine, then the app under Robolectric as a phone starts it (JPApplication, then
 * MainActivity created, started, resumed and visible), and writes a picture of each tab's screen
 * to target/screen-cal.png, target/screen-coupon.png and target/screen-ads.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first, so the app's first requests find it.
        HttpServer server = AppServer.start();
        // Runs AsyncTasks inline; set before building the activity.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        int[] tabs = {R.id.action_cal, R.id.action_coupon, R.id.action_ads};
        String[] names = {"cal", "coupon", "ads"};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            // Lets the tab switch commit and lay out before drawing.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // The decor view has Robolectric's default screen size; NATIVE graphics mode makes
            // draw produce real pixels.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative to the working directory; target/ already exists under mvn.
            try (FileOutputStream out = new FileOutputStream("target/screen-" + names[i] + ".png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        server.stop(0);
    }
}
