package com.evsaria.mspm.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.editor.NDES_EditorView;
import com.evsaria.mspm.utils.NDES_Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import java.util.function.BooleanSupplier;

/** Helpers of the tool screen tests: waiting on the main looper, taps and drags, colour checks. */
final class ToolTestSupport {

    /** Runs the main looper until cond holds (worker threads and timers run in real time). */
    static void waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A working image W that does not decode. */
    static void unreadablePhoto() throws IOException {
        new File(NDES_Constant.BASE_DIR).mkdirs();
        Files.write(new File(NDES_Constant.IMAGE_PATH).toPath(), new byte[]{1, 2, 3});
    }

    /** The final screen on the working image W, with storage granted, as the app starts it. */
    static NDES_FinalActivity finalScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NDES_Constant.STORAGE_PERMISSIONS);
        NDES_FinalActivity f = Robolectric.buildActivity(NDES_FinalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return f;
    }

    /** Taps the final screen's top bar at position and starts the tool screen it opens. */
    static <T extends Activity> T openTool(NDES_FinalActivity f, int position, Class<T> tool) {
        RecyclerView bar = f.findViewById(R.id.rv_header);
        View item = row(bar, position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        drag(bar, x, y, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Intent next; (next = shadowOf(f).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(tool.getName()))
                return Robolectric.buildActivity(tool, next).setup().get();
        throw new AssertionError(tool.getSimpleName() + " not opened");
    }

    /** The picture the final screen shows. */
    static Bitmap shown(NDES_FinalActivity f) {
        return ((BitmapDrawable) ((NDES_EditorView) f.findViewById(R.id.photoEditorView)).getSource().getDrawable()).getBitmap();
    }

    /** The laid-out row of a RecyclerView. */
    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger going down at the first point, through the others, and up at the last. */
    static void drag(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** What the view draws, as a bitmap. */
    static Bitmap snap(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static boolean near(int expected, int actual, int tolerance) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance
                && Math.abs(Color.alpha(expected) - Color.alpha(actual)) <= tolerance;
    }

    static void assertNear(int expected, int actual, int tolerance) {
        assertTrue(String.format("expected #%08X, got #%08X", expected, actual), near(expected, actual, tolerance));
    }

    /** a and b mixed, with b weighing f. */
    static int mix(int a, int b, float f) {
        return Color.rgb(Math.round(Color.red(a) * (1 - f) + Color.red(b) * f),
                Math.round(Color.green(a) * (1 - f) + Color.green(b) * f),
                Math.round(Color.blue(a) * (1 - f) + Color.blue(b) * f));
    }
}
