/*
 * Finds the launch intent from the package manager and builds that activity. It then starts each
 * activity that the reached screen starts on its own, until one starts nothing within its waiting
 * rounds. The last screen is measured, laid out and drawn into an ARGB bitmap under native
 * graphics, then written as PNG. StartChainTest supplies the server; its teardown order matches
 * FriendGroupManagerTest.stop.
 */
package com.tencent.q1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;

import imserver.ImServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test; surefire's default includes leave it out): starts the app as a
 * launcher does, against the IM server stand-in, follows the screens it starts by itself, prints
 * the one it reaches and leaves a PNG of it in target/app-start.png.
 *
 * mvn -q -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ImServer server = StartChainTest.startHost();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        // Each pass builds the activity named by the intent, then waits for it to start another
        // one.
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
            intent = null;
            // Each round runs 50 ms of main-looper time and also sleeps 50 ms of real time, so
            // work on other threads can move on too. One hundred rounds give a screen about 5
            // seconds to start another.
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                intent = shadowOf(screen).getNextStartedActivity();
            }
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        View decor = screen.getWindow().getDecorView();
        DisplayMetrics size = screen.getResources().getDisplayMetrics();
        // The decor view has no real window, so it must be measured and laid out to the display
        // size before draw, or it would have no size to draw into.
        decor.measure(MeasureSpec.makeMeasureSpec(size.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size.heightPixels, MeasureSpec.EXACTLY));
        decor.layout(0, 0, size.widthPixels, size.heightPixels);
        Bitmap picture = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (OutputStream png = new FileOutputStream("target/app-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Picture of it: target/app-start.png");
        // newProcess runs before the server and front are closed.
        StartChainTest.newProcess();
        server.close();
        StartChainTest.front.close();
    }
}
