/*
 * Robolectric tests for NDES_MagBrushActivity, which paints stamped brush strokes over the photo
 * read from NDES_Constant.IMAGE_PATH, so that file is written before each activity opens. The main
 * test reaches the activity from the final screen through openTool. It picks free and locked
 * brushes, paints and erases on NDES_DrawView with touch events, resets, and confirms Done, then
 * checks both the final screen's bitmap and the rewritten file. The other tests cover a photo that
 * fails to decode, the stroke size set by pen_seek, and the trimming done by cropToContent.
 * Expected stroke colours come from stamp().
 */
package com.evsaria.mspm.activities;

import static com.evsaria.mspm.activities.ToolTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.TestImages;
import com.evsaria.mspm.utils.NDES_Constant;
import com.evsaria.mspm.utils.magicbrush.NDES_DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NDES_MagBrushActivityTest {
    static final int GREEN = 0xFF2E7D32;

    private NDES_MagBrushActivity open() throws Exception {
        // The photo is a solid GREEN PNG written where the activity reads its input.
        TestImages.png(new File(NDES_Constant.IMAGE_PATH), 200, 120, GREEN);
        return Robolectric.buildActivity(NDES_MagBrushActivity.class).setup().get();
    }

    private static int stamp(NDES_MagBrushActivity a, int res) {
        Bitmap b = BitmapFactory.decodeResource(a.getResources(), res);
        // The centre pixel of a brush drawable serves as the colour a single stamp of that brush
        // leaves.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void brushesWithLocksPaintAlphaEraserResetAndDone() throws Exception {
        TestImages.png(new File(NDES_Constant.IMAGE_PATH), 200, 120, GREEN);
        NDES_FinalActivity f = finalScreen();
        NDES_MagBrushActivity a = openTool(f, 3, NDES_MagBrushActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        NDES_DrawView draw = a.findViewById(R.id.drawView);
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.relativeLocked).getVisibility());
        // Row 2 has no lock overlay and row 3 has one.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.relativeLocked).getVisibility());

        // A locked brush (14, stroke t) can't be chosen: the first one (17, stroke w) still paints.
        row(list, 3).findViewById(R.id.imageView).performClick();
        waitFor(() -> true, 0);
        touch(draw, MotionEvent.ACTION_DOWN, 20, 30);
        // The brush controls hide while a finger is down and come back on ACTION_UP.
        assertEquals(View.GONE, a.findViewById(R.id.linearSeekBrush).getVisibility());
        touch(draw, MotionEvent.ACTION_UP, 20, 30);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearSeekBrush).getVisibility());
        assertNear(stamp(a, R.drawable.w), snap(draw).getPixel(20, 30), 2);
        // The two stamps must differ in colour, or the pixel check above could not tell the locked
        // brush from the first one.
        assertNotEquals(stamp(a, R.drawable.w), stamp(a, R.drawable.t));

        // A free brush (16, stroke v) at half opacity, dragged across.
        row(list, 1).findViewById(R.id.imageView).performClick();
        waitFor(() -> true, 0);
        ((SeekBar) a.findViewById(R.id.seek_pen)).setProgress(128);
        drag(draw, 40, 60, 100, 60, 160, 60);
        int v = stamp(a, R.drawable.v);
        // Progress 128 on seek_pen becomes the stroke's alpha, so the pixel is v's colour at alpha
        // about 128.
        assertNear(Color.argb(128, Color.red(v), Color.green(v), Color.blue(v)), snap(draw).getPixel(100, 60), 6);

        // The eraser takes out a band of eraser_seek's size across the stroke.
        a.findViewById(R.id.imageViewEraser).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearEraser).getVisibility());
        NDES_MagBrushActivity.eraser_seek.setProgress(10);
        drag(draw, 100, 10, 100, 110);
        Bitmap erased = snap(draw);
        assertEquals(0, Color.alpha(erased.getPixel(100, 60)));
        // Eraser progress 10 clears at least 3 pixels on either side of the vertical drag at x =
        // 100, while x = 110 keeps most of its alpha.
        assertEquals(0, Color.alpha(erased.getPixel(103, 60)));
        assertTrue(Color.alpha(erased.getPixel(110, 60)) > 100);

        // Reset asks, then clears the strokes; the photo stays.
        a.findViewById(R.id.imageViewReset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true, 0);
        // Reset clears only the drawing layer; the photo in imageViewMain keeps its drawable.
        assertEquals(0, Color.alpha(snap(draw).getPixel(130, 60)));
        assertNotNull(((ImageView) a.findViewById(R.id.imageViewMain)).getDrawable());

        // Done: the picture with its stroke, at the photo's size, goes to the final screen and to W.
        a.findViewById(R.id.imageViewEraser).performClick();
        ((SeekBar) a.findViewById(R.id.seek_pen)).setProgress(255);
        // The stroke that follows is expected in v's opaque colour, so the second eraser click
        // returns to painting and progress 255 makes it fully opaque.
        drag(draw, 40, 60, 160, 60);
        a.findViewById(R.id.imageViewDone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(a.isFinishing());
        assertEquals(200, shown(f).getWidth());
        assertEquals(120, shown(f).getHeight());
        // The result keeps the photo's 200 x 120 size, with the stroke merged over the GREEN.
        assertNear(v | 0xFF000000, shown(f).getPixel(100, 60), 3);
        waitFor(() -> true, 0);
        File w = new File(NDES_Constant.IMAGE_PATH);
        assertNear(v | 0xFF000000, TestImages.pixel(w, 100, 60), 3);
        // Row 10 lies outside the stroke, so the file keeps the photo's colour there.
        assertNear(GREEN, TestImages.pixel(w, 100, 10), 3);
    }

    @Test
    public void doneOnAPhotoThatDoesNotDecodeClosesTheSpinnerAndStays() throws Exception {
        unreadablePhoto();
        NDES_MagBrushActivity a = Robolectric.buildActivity(NDES_MagBrushActivity.class).setup().get();
        a.findViewById(R.id.imageViewDone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After 1100 ms the progress dialog is closed even though the photo could not be decoded,
        // and the activity stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void strokeWidthFollowsSizeSlider() throws Exception {
        NDES_MagBrushActivity a = open();
        NDES_DrawView draw = a.findViewById(R.id.drawView);
        SeekBar size = a.findViewById(R.id.pen_seek);
        // Progress 0..6 gives pen size 14..8, and a stamp 3 dp per pen size step.
        assertEquals(42, paintedRows(draw, 50), 2);
        size.setProgress(6);
        assertEquals(24, paintedRows(draw, 150), 2);
    }

    private static int paintedRows(NDES_DrawView draw, int x) {
        // Clearing first means only this single stamp is counted.
        draw.reset();
        touch(draw, MotionEvent.ACTION_DOWN, x, 60);
        touch(draw, MotionEvent.ACTION_UP, x, 60);
        Bitmap b = snap(draw);
        int rows = 0;
        // This counts the stamp's height in column x as the rows with any alpha above 0.
        for (int y = 0; y < b.getHeight(); y++) if (Color.alpha(b.getPixel(x, y)) > 0) rows++;
        return rows;
    }

    @Test
    public void trimKeepsOnlyTheVisiblePixels() throws Exception {
        NDES_MagBrushActivity a = open();
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A bitmap with no visible pixels trims to null.
        assertNull(a.cropToContent(b));
        b.setPixel(3, 2, 0x80FF0000);
        b.setPixel(7, 5, Color.BLUE);
        Bitmap trimmed = a.cropToContent(b);
        assertEquals(5, trimmed.getWidth());
        assertEquals(4, trimmed.getHeight());
        // Any alpha above 0 counts as visible. Pixels at (3, 2) and (7, 5) give a box 7 - 3 + 1 =
        // 5 wide and 5 - 2 + 1 = 4 high, with the half-transparent pixel at the new origin.
        assertEquals(0x80FF0000, trimmed.getPixel(0, 0));
    }
}
