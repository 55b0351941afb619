/*
 * Starts MainActivity under the host that TestHost.setUp prepares and waits for the map view to
 * exist. It then lays the window out at a fixed 1080 by 1920 pixels, draws it into a bitmap and
 * saves that as a PNG, printing the file's path.
 */
package com.evnono.bicycle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evnono.bicycle.activity.MainActivity;
import com.evnono.bicycle.common.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under its host: server stand-in, permissions, GPS, MainActivity, splash, and a
 * screenshot of the main screen. Run with {@code mvn test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.setUp();
        // setup() takes the activity through create, start and resume before the map view is
        // awaited.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        TestHost.waitUntil(() -> activity.findViewById(R.id.map_view) != null);
        TestHost.runFor(500);
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 1080 by 1920 whatever the default screen is,
        // matching the bitmap so the whole window fits it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so under Maven the PNG lands in the build
        // output folder.
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file);
    }
}
