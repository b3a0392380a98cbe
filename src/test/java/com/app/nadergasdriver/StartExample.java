/*
 * Runs the splash activity under Robolectric, follows the one activity it starts, and lets the
 * main looper drain queued work before drawing that screen's window into a bitmap and writing it
 * to a PNG.
 */
package com.app.nadergasdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.nadergasdriver.Activity.BaseClass;
import com.app.nadergasdriver.Activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as the launcher does, and saves its first screen as
 * target/first-screen.png. Not part of the test run: README gives the command, with the back
 * end's address as the setting "backend".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The "backend" property overrides the static address before any activity is built, so
        // every request made during setup goes to it; without the property, the current value
        // stays.
        BaseClass.mainURL = System.getProperty("backend", BaseClass.mainURL);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This is null if the splash started nothing, and then the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class named in the intent is loaded and built with that same intent, so its extras
        // reach the screen.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // A hundred rounds of idling with 20 ms pauses gives posted work and background replies
        // about two seconds to reach the main thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the folder "target" must already
        // exist or the stream fails to open.
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + " (back end " + BaseClass.mainURL + ") saved as " + png.getAbsolutePath());
    }
}
