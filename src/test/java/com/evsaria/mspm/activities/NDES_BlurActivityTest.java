/*
 * Exercises NDES_BlurActivity as started from the final screen. Each test opens the final screen,
 * taps the first item of its header bar, builds the started blur activity and judges sharpness by
 * scanning pixel rows of the blur layout. The photo is 400x240 with 40 alternating black and white
 * stripes, so a sharp spot shows both extremes within a short scan while a blurred one does not.
 * AsyncTask work runs on the calling thread, so each blur has finished by the time the call that
 * started it returns.
 */
package com.evsaria.mspm.activities;

import static com.evsaria.mspm.activities.NDES_FinalActivityTest.*;
import static com.evsaria.mspm.activities.ToolTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evsaria.mspm.R;
import com.evsaria.mspm.TestImages;
import com.evsaria.mspm.editor.NDES_EditorView;
import com.evsaria.mspm.utils.NDES_Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** The focus screen opened from the final screen: blur with a clear circle or square, moved, resized, reblurred, kept; then its rules. */
@RunWith(RobolectricTestRunner.class)
public class NDES_BlurActivityTest {
    File w;
    NDES_BlurActivity b;
    View layout;
    /**
     * Set by blur: the layout's centre and r, a quarter of its shorter side, e.g. 60 for a 400x240
     * layout.
     */
    int cx, cy, r;

    @Before
    public void photo() throws Exception {
        grant(true);
        // backupBitmap is static, so it is cleared before each test;
        // closeWritesBackTheKeptImageAndBackLeaves sets it.
        NDES_FinalActivity.backupBitmap = null;
        // 40 stripes across 400 px make each stripe 10 px wide, black at even indices.
        int[] stripes = new int[40]; // 10 px black and white stripes
        for (int i = 0; i < stripes.length; i++) stripes[i] = i % 2 == 0 ? Color.BLACK : Color.WHITE;
        w = TestImages.png(new File(NDES_Constant.IMAGE_PATH), 400, 240, stripes);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the blur runs when asked
    }

    @Test
    public void opensWithTheBlurOverTheSharpPhotoAndAClearCircle() {
        NDES_FinalActivity a = open();
        blur(a);
        Bitmap s = snap(layout);
        // The focus centre is clear and the corner at (20, 20) is blurred.
        assertTrue(sharp(s, cx, cy));
        assertFalse(sharp(s, 20, 20));
        // Offsetting 0.85 r on both axes puts a point about 1.2 r from the centre: inside the
        // bounding square, outside the circle.
        assertFalse(sharp(s, cx + r * 0.85f, cy + r * 0.85f)); // in the square, out of the circle
        // The layout's background bitmap stays sharp, so the blur is drawn over it rather than
        // into it.
        assertTrue(sharp(((BitmapDrawable) layout.getBackground()).getBitmap(), 20, 20));
    }

    @Test
    public void squareAndCircularButtonsSwitchAndHighlightTheShape() {
        blur(open());
        // Square mode clears that corner point; the chosen shape's label turns textLightIndigo and
        // the other one maincolor.
        b.findViewById(R.id.iv_square).performClick();
        assertTrue(sharp(snap(layout), cx + r * 0.85f, cy + r * 0.85f));
        assertEquals(color(R.color.textLightIndigo), text(R.id.tv_square));
        assertEquals(color(R.color.maincolor), text(R.id.tv_circular));
        b.findViewById(R.id.iv_circular).performClick();
        assertFalse(sharp(snap(layout), cx + r * 0.85f, cy + r * 0.85f));
        assertEquals(color(R.color.textLightIndigo), text(R.id.tv_circular));
    }

    @Test
    public void aDragMovesTheFocusAndAPinchSizesIt() {
        blur(open());
        // The drag moves the focus 100 px to the right; the old centre then blurs, and a point 1.5
        // r below the new centre lies outside the focus.
        drag(layout, cx, cy, cx + 50, cy, cx + 100, cy, cx + 100, cy);
        Bitmap s = snap(layout);
        assertFalse(sharp(s, cx, cy));
        assertTrue(sharp(s, cx + 100, cy));
        assertFalse(sharp(s, cx + 100, cy + r * 1.5f));
        // The second finger goes down 40 px apart around cx + 100, then spreads to 80 px, which
        // enlarges the focus until that lower point is clear.
        touch(layout, MotionEvent.ACTION_DOWN, cx + 80, cy);
        // The action code carries pointer index 1 in its index bits.
        pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40);
        pinch(MotionEvent.ACTION_MOVE, 80);
        assertTrue(sharp(snap(layout), cx + 100, cy + r * 1.5f));
    }

    @Test
    public void theSliderReblursWithTheChosenAmount() {
        blur(open());
        // A blur of 2 leaves the corner stripes readable, while 30 blurs them.
        slide(2);
        assertTrue(sharp(snap(layout), 20, 20));
        slide(30);
        assertFalse(sharp(snap(layout), 20, 20));
    }

    @Test
    public void doneHandsTheResultAtTheOriginalSizeToTheFinalScreen() {
        NDES_FinalActivity a = open();
        blur(a);
        // Done, then idle so the main-thread work finishes before the file is read.
        b.findViewById(R.id.iv_done).performClick();
        idle();
        assertTrue(b.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(w.getPath());
        // The saved file keeps the photo's own 400x240 size, whatever size the layout had; its
        // centre stays sharp and (30, 30) is blurred.
        assertEquals(400, saved.getWidth());
        assertEquals(240, saved.getHeight());
        assertTrue(sharp(saved, 200, 120));
        assertFalse(sharp(saved, 30, 30));
        Bitmap shown = ((BitmapDrawable) ((NDES_EditorView) a.findViewById(R.id.photoEditorView)).getSource().getDrawable()).getBitmap();
        // The final screen's editor shows the same pixel as the saved file.
        assertEquals(saved.getPixel(30, 30), shown.getPixel(30, 30));
    }

    @Test
    public void closeWritesBackTheKeptImageAndBackLeaves() {
        NDES_FinalActivity a = open();
        blur(a);
        b.onBackPressed();
        assertTrue(b.isFinishing());
        // Back with no backupBitmap leaves the photo file unblurred at (30, 30).
        assertTrue(sharp(BitmapFactory.decodeFile(w.getPath()), 30, 30));
        NDES_FinalActivity.backupBitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        NDES_FinalActivity.backupBitmap.eraseColor(Color.RED);
        blur(a);
        b.findViewById(R.id.iv_close).performClick();
        assertTrue(b.isFinishing());
        // With a red 20x10 backupBitmap, close writes it to the photo file, so (5, 5) reads red.
        assertEquals(Color.RED, TestImages.pixel(w, 5, 5));
    }

    @Test
    public void theRadiusIsCappedAt25() {
        blur(open());
        slide(25);
        Bitmap at25 = snap(layout);
        slide(70);
        // The picture at 70 equals the one at 25, so the blur stops growing at 25; 0 leaves the
        // corner sharp.
        assertTrue(at25.sameAs(snap(layout)));
        slide(0);
        assertTrue(sharp(snap(layout), 20, 20));
    }

    @Test
    public void aReblurKeepsTheSquare() {
        blur(open());
        b.findViewById(R.id.iv_square).performClick();
        slide(20);
        // A reblur after choosing the square keeps the square's corner clear.
        assertTrue(sharp(snap(layout), cx + r * 0.85f, cy + r * 0.85f));
    }

    // --- helpers

    /** The focus screen, opened from the final screen's top bar, with its first blur done. */
    void blur(NDES_FinalActivity a) {
        tapBar(a, R.id.rv_header, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NDES_BlurActivity.class.getName(), next.getComponent().getClassName());
        b = Robolectric.buildActivity(NDES_BlurActivity.class, next).setup().get();
        idle();
        layout = b.findViewById(R.id.layout_blur);
        assertEquals(1, ((android.view.ViewGroup) layout).getChildCount());
        cx = layout.getWidth() / 2;
        cy = layout.getHeight() / 2;
        r = Math.min(layout.getWidth(), layout.getHeight()) / 4;
    }

    /** Black and white stripes both show within 16 px of (x, y). */
    static boolean sharp(Bitmap s, float x, float y) {
        // Only the red channel is read, which is enough for black and white; a range over 200
        // means both near-black and near-white lie within the 17 pixels from x - 8 to x + 8.
        int min = 255, max = 0;
        for (int i = -8; i <= 8; i++) {
            int red = Color.red(s.getPixel((int) x + i, (int) y));
            min = Math.min(min, red);
            max = Math.max(max, red);
        }
        return max - min > 200;
    }

    void slide(int progress) {
        SeekBar s = b.findViewById(R.id.sb_blur);
        // The thumb position for a progress value: left padding plus the track width times
        // progress over max, e.g. a quarter along the track for 25 when max is 100.
        float x = s.getPaddingLeft() + (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight()) * progress / (float) s.getMax();
        drag(s, x, s.getHeight() / 2f, x, s.getHeight() / 2f);
        // Checking the progress confirms that the touch landed where the position was computed.
        assertEquals(progress, s.getProgress());
        idle();
    }

    /** Two fingers spread apart on the focus centre's row. */
    void pinch(int action, float spread) {
        // Pointer ids 0 and 1 on the row cy, centred on cx + 100, where the focus sits after the
        // drag.
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        p[1].id = 1;
        c[0].x = cx + 100 - spread / 2;
        c[1].x = cx + 100 + spread / 2;
        c[0].y = c[1].y = cy;
        // Two pointers, with zero meta and button states, x and y precision 1, and zero device,
        // edge flags, source and flags, sent straight to the layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    int color(int id) {
        // The resource colour that the label under test is expected to show.
        return ContextCompat.getColor(b, id);
    }

    int text(int id) {
        // The label's current text colour, compared against the colour resources above.
        return ((TextView) b.findViewById(id)).getCurrentTextColor();
    }
}
