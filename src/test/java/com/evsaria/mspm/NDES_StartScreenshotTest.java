/*
 * Starts the app's launcher activity under Robolectric and renders its window into a bitmap. The
 * test first checks the application class and that the package's launch intent resolves to
 * NDES_StartActivity. It then builds that activity through setup, so it is created, started,
 * resumed and laid out. Finally it draws the decor view into an ARGB bitmap of the same size and
 * checks that the drawing is not a single flat fill.
 */
package com.evsaria.mspm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evsaria.mspm.activities.NDES_StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's start in its host: Robolectric creates the app with its Application, the launcher
 * intent opens NDES_StartActivity, and its window is drawn. With -Dscreenshot=FILE the drawing is
 * written there as a PNG (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class NDES_StartScreenshotTest {

    @Test
    public void launcherStartsAndDrawsItsWindow() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NDES_AppController);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.evsaria.mspm");
        assertEquals(NDES_StartActivity.class.getName(), launch.getComponent().getClassName());

        Activity start = Robolectric.buildActivity(NDES_StartActivity.class, launch).setup().get();
        View window = start.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a zero width or
        // height, so layout must have run in setup.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));

        Set<Integer> colours = new HashSet<>();
        // Sampling every fourth pixel in both directions keeps the set small; more than two
        // distinct colours means the window drew something beyond a background.
        for (int y = 0; y < shot.getHeight(); y += 4)
            for (int x = 0; x < shot.getWidth(); x += 4) colours.add(shot.getPixel(x, y));
        assertTrue("the window shows more than a plain fill", colours.size() > 2);

        String path = System.getProperty("screenshot");
        // The property is optional; with no value or an empty one nothing is written.
        if (path != null && !path.isEmpty()) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality value of 100 has no effect on it.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The absolute path is printed so a relative FILE argument can be found.
            System.out.println("Screenshot of the start screen: " + new java.io.File(path).getAbsolutePath());
        }
    }
}
