/*
 * Drives the suit editor and the auto eraser screen end to end under Robolectric. Each test builds
 * a striped photo and opens the first activity on it. It taps a bottom-bar row, catches the
 * request-200 intent that gets started, builds the eraser activity from that intent, and then
 * checks pixels of the EraserView's final bitmap after touches and button clicks. The fields
 * first, toEraser, eraser and editor are only filled by open, so every test calls open before
 * using them. Results go back to the first activity through receiveResult with the eraser's result
 * intent, and written files are read at the NDES_Constant paths.
 */
package com.evsaria.mspm.activities;

import static com.evsaria.mspm.activities.ToolTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.TestImages;
import com.evsaria.mspm.editor.eraser.EraserView;
import com.evsaria.mspm.editor.eraser.ImageUtils;
import com.evsaria.mspm.utils.NDES_Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The suit editor's Auto -> auto eraser -> back to the suit editor, on a 320 px photo of three stripes. */
@RunWith(RobolectricTestRunner.class)
public class NDES_EraserActivityTest {
    /**
     * Used both as stripe colours for the photo and as the exact pixel values the asserts expect.
     */
    static final int BLUE = Color.BLUE, RED = Color.RED;
    NDES_FirstActivity first;
    Intent toEraser;
    NDES_EraserActivity eraser;
    EraserView editor;
    /**
     * Read by open when it writes the photo, so a test may lower it first; the restore test sets
     * 160 and still gets a 320 px wide bitmap.
     */
    int size = 320;   // the image area is 320 x 320 px

    /** Opens the suit editor on the photo, taps Auto and opens the eraser it asks for, loaded. */
    private void open(int... stripes) throws Exception {
        // Writes a square PNG of the given stripe colours into the cache folder; the tests rely on
        // x 50 being the first stripe and x 160 the second.
        File photo = TestImages.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), size, size, stripes);
        first = Robolectric.buildActivity(NDES_FirstActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NDES_FirstActivity.class).setData(Uri.fromFile(photo))).setup().get();
        // Sends a touch down and up at the row centre instead of calling performClick, so the
        // RecyclerView's own touch handling picks the item.
        tapRow(first.findViewById(R.id.rv_bottom), 4);
        // The activity is started after other work, so poll for up to 5 s instead of reading it at
        // once.
        waitFor(() -> shadowOf(first).peekNextStartedActivityForResult() != null, 5000);
        ShadowActivity.IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
        // The first activity later matches the returned result against this request code and the
        // toEraser intent.
        assertEquals(200, next.requestCode);
        toEraser = next.intent;
        eraser = Robolectric.buildActivity(NDES_EraserActivity.class, toEraser).setup().get();
        // Runs posted work first, then waits until main_rel has two children: index 0 is the green
        // copy ImageView and index 1 the EraserView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup mainRel = eraser.findViewById(R.id.main_rel);
        waitFor(() -> mainRel.getChildCount() == 2, 5000);
        editor = (EraserView) mainRel.getChildAt(1);
    }

    private static void tapRow(RecyclerView list, int position) {
        View r = row(list, position);
        // The centre comes from the row's bounds inside the list, which are the coordinates the
        // touches are sent in.
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
    }

    private void click(int id) {
        eraser.findViewById(id).performClick();
        // Idling the main looper lets work posted by the click handler finish before the next
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int px(int x, int y) {
        // Reads image coordinates of the editor's current bitmap, not screen coordinates.
        return editor.getFinalBitmap().getPixel(x, y);
    }

    private String text(int id) {
        return ((TextView) eraser.findViewById(id)).getText().toString();
    }

    private static MotionEvent pointers(int action, float... xy) {
        // xy holds x,y pairs, so n pointers get ids 0 to n-1; pointers(ACTION_MOVE, 50, 100, 250,
        // 100) gives two pointers at (50,100) and (250,100).
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Down and event time are 0 and pressure and size are 1, so each call makes one
        // self-contained event.
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void opensThePhotoOverTbg1WithTheGreenCopyBehindAndTouchOff() throws Exception {
        open(BLUE, RED, BLUE);
        // The eraser is given the erase image path in the "eraseImage" extra.
        assertEquals(new File(NDES_Constant.ERASE_IMAGE_PATH).getPath(), toEraser.getStringExtra("eraseImage"));
        assertEquals(BLUE, px(50, 160));
        assertEquals(RED, px(160, 160));
        ImageView green = (ImageView) ((ViewGroup) eraser.findViewById(R.id.main_rel)).getChildAt(0);
        assertEquals(View.VISIBLE, green.getVisibility());
        int tinted = ((BitmapDrawable) green.getDrawable()).getBitmap().getPixel(50, 160);
        // Over the blue stripe the copy must read green above 60 and blue below 200, which shows
        // it is tinted.
        assertTrue(Color.green(tinted) > 60 && Color.blue(tinted) < 200);
        Bitmap bg = ((BitmapDrawable) ((ImageView) eraser.findViewById(R.id.tbg_img)).getDrawable()).getBitmap();
        // The backdrop starts on tbg1. The tile's pixel (0,0) is compared with pixel (5,5) of the
        // bitmap shown.
        assertEquals(ImageUtils.loadResource(eraser, R.drawable.tbg1).getPixel(0, 0), bg.getPixel(5, 5));
        // Before a tool is chosen, the editor does not consume touches.
        assertFalse(editor.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 50, 160)));
    }

    @Test
    public void autoErasesTheTouchedColourUnderTheOffsetBrushAndHidesTheBars() throws Exception {
        open(BLUE, RED, BLUE);
        click(R.id.ll_auto);
        ((SeekBar) eraser.findViewById(R.id.sb_auto)).setProgress(140); // brush 40 px below the finger
        // With the brush 40 px lower, a touch at (95,120) erases around (95,160).
        touch(editor, MotionEvent.ACTION_DOWN, 95, 120);
        // The bars hide while the finger is down and come back on lift.
        assertEquals(View.GONE, eraser.findViewById(R.id.rl_seekbar).getVisibility());
        touch(editor, MotionEvent.ACTION_UP, 95, 120);
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.rl_seekbar).getVisibility());
        assertEquals(0, Color.alpha(px(95, 160)));
        assertEquals(0, Color.alpha(px(80, 160)));
        assertEquals(RED, px(110, 160));      // inside the brush, other colour
        assertEquals(BLUE, px(95, 120));      // at the finger, outside the brush
    }

    /** The same brush restores every pixel that it erased: no ring of transparent dots is left. */
    @Test
    public void restorePaintsTheOriginalBackOverTheGreenCopy() throws Exception {
        // Only the photo shrinks; the editor area stays 320 px.
        size = 160;   // fitted up to 320 x 320
        open(BLUE, RED, BLUE);
        assertEquals(320, editor.getFinalBitmap().getWidth());
        int original = px(50, 160);
        click(R.id.ll_auto);
        // A tap at fractional coordinates; restore must hit exactly the pixels erase hit there.
        drag(editor, 50.3f, 160.6f, 50.3f, 160.6f);
        click(R.id.ll_restore);
        // Restore keeps the green copy shown behind the picture.
        assertEquals(View.VISIBLE, ((ViewGroup) eraser.findViewById(R.id.main_rel)).getChildAt(0).getVisibility());
        drag(editor, 50.3f, 160.6f, 50.3f, 160.6f);
        assertEquals(original, px(50, 160));
        Bitmap b = editor.getFinalBitmap();
        // The scan covers every pixel, so one transparent pixel anywhere fails with its x,y in the
        // message.
        for (int y = 0; y < 320; y++)
            for (int x = 0; x < 320; x++)
                assertEquals(x + "," + y, 255, Color.alpha(b.getPixel(x, y)));
        // One undo step for the erase and one for the restore.
        assertEquals("2", text(R.id.tv_undo_counter));
    }

    private static String rect(View v) {
        // Window position plus size as "x,y WxH", so two views are compared with one string
        // assert.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight();
    }

    /** Picture, restore guide and backdrop fill the area the code sizes, under the 56 dp bar, whatever the tool. */
    @Test
    public void pictureGuideAndBackdropLineUpInTheSizedAreaInEveryTool() throws Exception {
        open(BLUE, RED, BLUE);
        for (int tool : new int[]{R.id.ll_auto, R.id.ll_zoom, R.id.ll_restore}) {
            click(tool);
            // Same place and size in each tool; the y of 56 is the bar height at the test's
            // density.
            assertEquals("0,56 320x320", rect(editor));
            assertEquals(rect(editor), rect(eraser.findViewById(R.id.tbg_img)));
        }
        View guide = ((ViewGroup) eraser.findViewById(R.id.main_rel)).getChildAt(0);
        assertEquals(rect(editor), rect(guide));
        Bitmap shown = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // Drawing the view records what it actually shows, tint included, pixel for pixel in
        // screen space.
        guide.draw(new Canvas(shown));
        int tinted = shown.getPixel(110, 100);   // the red stripe, tinted green
        assertTrue(Color.red(tinted) > 100 && Color.blue(tinted) < 60);
    }

    @Test
    public void pinchAndPanZoomMainRelAndTheBrushKeepsItsScreenSize() throws Exception {
        open(BLUE, RED, BLUE);
        click(R.id.ll_zoom);
        View mainRel = eraser.findViewById(R.id.main_rel);
        mainRel.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 100, 100));
        // Second finger down: pointer index 1 goes into the action bits with
        // ACTION_POINTER_INDEX_SHIFT.
        mainRel.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The fingers were 100 px apart and move to 200 px apart, so the scale doubles to 2.
        mainRel.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        mainRel.dispatchTouchEvent(pointers(MotionEvent.ACTION_UP, 50, 100));
        assertEquals(2f, mainRel.getScaleX(), 0.01f);
        assertEquals(2f, mainRel.getScaleY(), 0.01f);
        // One finger moving from x 100 to 130 pans the view by 30.
        drag(mainRel, 100, 100, 130, 100, 130, 100);
        assertEquals(30f, mainRel.getTranslationX(), 0.5f);
        String zoomed = rect(editor);
        click(R.id.ll_auto);
        assertEquals(zoomed, rect(editor));   // the zoomed picture stays where it is
        drag(editor, 60, 160, 60, 160);
        // The tap at image x 60 erases x 66, 6 px away, but not x 75, 15 px away, which fits a
        // radius of 10 image px.
        assertEquals(0, Color.alpha(px(66, 160)));   // radius 20 screen px = 10 image px
        assertEquals(BLUE, px(75, 160));
    }

    @Test
    public void undoAndRedoStepThroughTheEditsWithCountersAndIcons() throws Exception {
        open(BLUE, RED, BLUE);
        click(R.id.ll_auto);
        drag(editor, 50, 160, 50, 160);
        // A second tap on another stripe makes a separate undo step.
        drag(editor, 50, 60, 50, 60);
        assertEquals("2", text(R.id.tv_undo_counter));
        assertFalse(eraser.findViewById(R.id.iv_redo).isEnabled());
        click(R.id.iv_undo);
        // Undo shows a dialog while it works, so wait for both the counter and the dialog to
        // close.
        waitFor(() -> text(R.id.tv_undo_counter).equals("1") && !ShadowDialog.getLatestDialog().isShowing(), 3000);
        assertEquals(BLUE, px(50, 60));
        // Only the last edit is reverted; the first tap's erase stays.
        assertEquals(0, Color.alpha(px(50, 160)));
        assertEquals("1", text(R.id.tv_redo_counter));
        assertTrue(eraser.findViewById(R.id.iv_redo).isEnabled());
        click(R.id.iv_redo);
        waitFor(() -> text(R.id.tv_redo_counter).equals("0") && !ShadowDialog.getLatestDialog().isShowing(), 3000);
        // Redo puts back the erase at (50,60), and the undo count returns to 2.
        assertEquals(0, Color.alpha(px(50, 60)));
        assertEquals("2", text(R.id.tv_undo_counter));
    }

    @Test
    public void backdropCyclesThroughTheFiveTiles() throws Exception {
        open(BLUE, RED, BLUE);
        // Each entry is the tile expected after one more click; the sixth shows the cycle wrapping
        // back after five tiles.
        int[] order = {R.drawable.tbg, R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg};
        for (int res : order) {
            click(R.id.iv_bg);
            Bitmap shown = ((BitmapDrawable) ((ImageView) eraser.findViewById(R.id.tbg_img)).getDrawable()).getBitmap();
            assertEquals(ImageUtils.loadResource(eraser, res).getPixel(0, 0), shown.getPixel(5, 5));
        }
    }

    @Test
    public void saveHandsTheErasedPngBackAndTheSuitEditorAndItsResetUseIt() throws Exception {
        open(BLUE, RED, BLUE);
        click(R.id.ll_auto);
        drag(editor, 50, 160, 50, 160);
        click(R.id.save_image_btn);
        // Save writes on its own schedule and then finishes the activity.
        waitFor(() -> eraser.isFinishing(), 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        File out = new File(NDES_Constant.ERASED_IMAGE_PATH);
        // The written PNG holds the erased blue pixel as transparent while the red stripe is
        // unchanged.
        assertEquals(0, Color.alpha(TestImages.pixel(out, 50, 160)));
        assertEquals(RED, TestImages.pixel(out, 160, 160));
        // Hands the eraser's result to the first activity as the system would.
        shadowOf(first).receiveResult(toEraser, Activity.RESULT_OK, shadowOf(eraser).getResultIntent());
        assertEquals(0, Color.alpha(first.NDESBitmapHelper.currentBitmap.getPixel(50, 160)));
        tapRow(first.findViewById(R.id.rv_header), 1);   // Reset
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Color.alpha(first.NDESBitmapHelper.currentBitmap.getPixel(50, 160)));
        assertEquals(RED, first.NDESBitmapHelper.currentBitmap.getPixel(160, 160));
    }

    @Test
    public void aSaveThatCannotWriteCancels() throws Exception {
        open(BLUE, RED, BLUE);
        File out = new File(NDES_Constant.ERASED_IMAGE_PATH);
        out.delete();
        // mkdirs must succeed, or the failing-write setup did not take.
        assertTrue(out.mkdirs());   // a folder where the PNG goes: the write fails
        click(R.id.save_image_btn);
        waitFor(() -> eraser.isFinishing(), 5000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eraser).getResultCode());
    }

    @Test
    public void backCancelsAndTheSuitEditorKeepsItsPhoto() throws Exception {
        open(BLUE, RED, BLUE);
        // A cancelled result must leave this same helper object in place, not a new one.
        Object before = first.NDESBitmapHelper;
        eraser.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eraser).getResultCode());
        shadowOf(first).receiveResult(toEraser, Activity.RESULT_CANCELED, shadowOf(eraser).getResultIntent());
        assertSame(before, first.NDESBitmapHelper);
        assertEquals(BLUE, first.NDESBitmapHelper.currentBitmap.getPixel(50, 160));
    }

    /** Tolerance 30 (start) takes a channel 30 away and leaves 31; raising it re-runs the last step. */
    @Test
    public void thresholdBoundIsInclusiveAndApplyThresholdReRunsTheLastStep() throws Exception {
        // The blue channel differs from BLUE by 31 and by 30 (255 - 224 and 255 - 225).
        int off31 = Color.rgb(0, 0, 224), off30 = Color.rgb(0, 0, 225);
        open(off31, BLUE, off30);
        click(R.id.ll_auto);
        ((SeekBar) eraser.findViewById(R.id.sb_size)).setProgress(98); // radius 100
        // Tapping the centre with radius 100 covers x 60 to 260, so both side stripes lie partly
        // inside.
        drag(editor, 160, 160, 160, 160);
        // The stripe 30 away is erased at x 230, which shows the bound includes 30; the stripe 31
        // away stays at x 90.
        assertEquals(0, Color.alpha(px(230, 160)));
        assertEquals(off31, px(90, 160));
        SeekBar threshold = eraser.findViewById(R.id.sb_threshold);
        threshold.setProgress(21);
        // setProgress does not call onStopTrackingTouch, so the test calls it to re-run the last
        // step with the wider tolerance.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        assertEquals(0, Color.alpha(px(90, 160)));
        assertEquals(off31, px(40, 160));     // outside the brush
        // The re-run replaces the step instead of adding one, so the count stays 1.
        assertEquals("1", text(R.id.tv_undo_counter));
    }

    @Test
    public void aNewEditAfterUndoDropsTheRedoSteps() throws Exception {
        open(BLUE, RED, BLUE);
        click(R.id.ll_auto);
        drag(editor, 50, 160, 50, 160);
        editor.undo();
        // undo is called directly, so idle for the counter update it posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(R.id.tv_redo_counter));
        drag(editor, 50, 60, 50, 60);
        // A new edit after undo empties the redo stack.
        assertEquals("0", text(R.id.tv_redo_counter));
        assertFalse(eraser.findViewById(R.id.iv_redo).isEnabled());
        assertEquals("1", text(R.id.tv_undo_counter));
    }
}
