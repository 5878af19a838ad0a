/*
 * Robolectric tests drive NDES_FirstActivity, the suit editor, on a generated 200 x 100 photo
 * whose left half is RED and right half is BLUE, passed as the launch intent's data URI. Each test
 * opens the activity through open(), which takes the bitmap view as the first child of rl_main.
 * Tests then tap rows of the header and bottom RecyclerViews, move seek bars and send touch
 * events, idling the main looper after each step so posted work runs before the checks. Checks
 * read the view's matrix, current bitmap and paints, or a snapshot of rl_all, with bitmap points
 * mapped to screen points through at(). The touch, drag, row, snap, waitFor and assertNear helpers
 * come from the static import of ToolTestSupport.
 */
package com.evsaria.mspm.activities;

import static com.evsaria.mspm.activities.ToolTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.TestImages;
import com.evsaria.mspm.editor.NDES_EditorView;
import com.evsaria.mspm.utils.NDES_BitmapHelper;
import com.evsaria.mspm.utils.NDES_Constant;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The suit editor's jobs on a 200 x 100 photo (red, blue halves), opened as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class NDES_FirstActivityTest {
    /**
     * All three colours are fully opaque, so a shown pixel can be compared for exact equality with
     * them; GREEN is only used for the gallery background image.
     */
    static final int RED = 0xFFC83214, BLUE = 0xFF1E3CC8, GREEN = 0xFF20B040;
    final Application app = RuntimeEnvironment.getApplication();
    NDES_FirstActivity a;
    NDES_BitmapHelper h;

    @Before
    public void open() throws Exception {
        // Storage permissions are granted before every test; nextWithoutStorageAsks denies them
        // again to reach the asking path.
        shadowOf(app).grantPermissions(NDES_Constant.STORAGE_PERMISSIONS);
        open(TestImages.png(new File(app.getCacheDir(), "photo.png"), 200, 100, RED, BLUE));
    }

    /**
     * setup() takes the activity through create, start and resume, and idle() then runs the work
     * it posted. When the photo cannot be read, rl_main gets no child, so getChildAt(0) returns
     * null and h stays null, which unreadableFileCloses relies on.
     */
    void open(File f) {
        a = Robolectric.buildActivity(NDES_FirstActivity.class, new Intent(app, NDES_FirstActivity.class).setData(Uri.fromFile(f))).setup().get();
        idle();
        h = (NDES_BitmapHelper) ((ViewGroup) a.findViewById(R.id.rl_main)).getChildAt(0);
    }

    /**
     * idle() runs only the tasks that are due now; work delayed by the activity needs idleFor, as
     * in tapAndWait.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * getX and getY are relative to the list, so the row's centre is in the list's own
     * coordinates. For example, a row at x = 0 with width 100 is hit at x = 50. A drag that starts
     * and ends on that point acts as a tap.
     */
    void tap(int list, int position) {
        View v = row(a.findViewById(list), position);
        float x = v.getX() + v.getWidth() / 2f, y = v.getY() + v.getHeight() / 2f;
        drag(a.findViewById(list), x, y, x, y);
        idle();
    }

    void tapAndWait(int list, int position) {
        tap(list, position);
        // Advancing the clock 4 seconds lets delayed callbacks run, such as the auto-closing
        // dialog seen in suitStripShowsLocksAndAppliesOnlyFreeSuits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Where bitmap point (x, y) shows (rl_main and rl_all share their origin). */
    float[] at(float x, float y) {
        float[] p = {x, y};
        // The helper's matrix carries bitmap coordinates to view coordinates, so any move or pinch
        // changes the result.
        h.matrix.mapPoints(p);
        return p;
    }

    int shown(float x, float y) {
        float[] p = at(x, y);
        // The mapped point is truncated to whole pixels before it is read from the rl_all
        // snapshot.
        return snap(a.findViewById(R.id.rl_all)).getPixel((int) p[0], (int) p[1]);
    }

    void seek(int id, int progress) { ((SeekBar) a.findViewById(id)).setProgress(progress); }

    /** An erase drag along bitmap row y from x0 to x1. */
    void eraseRow(float x0, float x1, float y) {
        float[] p = at(x0, y), q = at(x1, y);
        // Erasing acts offsetDistance above the finger, so each touch point is moved down by that
        // amount to erase bitmap row y itself. The midpoint gives the drag a MOVE event between
        // DOWN and UP.
        drag(h, p[0], p[1] + h.offsetDistance, (p[0] + q[0]) / 2, p[1] + h.offsetDistance, q[0], q[1] + h.offsetDistance);
    }

    /**
     * This only works while the view holds a BitmapDrawable; any other drawable makes the cast
     * fail.
     */
    static Bitmap bitmapOf(ImageView v) { return ((BitmapDrawable) v.getDrawable()).getBitmap(); }

    Bitmap res(String name) {
        // The drawable is looked up by name at run time, so renaming a resource breaks the test
        // rather than the build.
        return BitmapFactory.decodeResource(a.getResources(), a.getResources().getIdentifier(name, "drawable", a.getPackageName()));
    }

    @Test
    public void opensPhotoInMoveModeUnderTheDefaultSuit() {
        // The editor starts out of erase mode, so touches move the photo, and suit_large_2 is the
        // default suit overlay.
        assertTrue(h.isInitialized());
        assertFalse(h.isEraseMode);
        assertEquals(RED, shown(20, 50));
        assertEquals(BLUE, shown(180, 50));
        ImageView suit = a.findViewById(R.id.iv_suit);
        assertEquals(View.VISIBLE, suit.getVisibility());
        assertTrue(bitmapOf(suit).sameAs(res("suit_large_2")));
    }

    @Test
    public void unreadableFileCloses() throws Exception {
        File bad = new File(app.getCacheDir(), "bad.png");
        // Three arbitrary bytes do not decode as an image, so the activity finishes without adding
        // the bitmap view.
        java.nio.file.Files.write(bad.toPath(), new byte[]{1, 2, 3});
        open(bad);
        assertTrue(a.isFinishing());
        assertNull(h);
    }

    @Test
    public void dragMovesAndPinchScales() {
        float[] p = at(20, 50);
        // A drag of (+40, +20) must move the photo by exactly that amount, so the point mapped
        // after the drag is p plus that offset.
        drag(h, p[0], p[1], p[0] + 20, p[1] + 10, p[0] + 40, p[1] + 20);
        float[] q = at(20, 50);
        assertEquals(p[0] + 40, q[0], 0.01);
        assertEquals(p[1] + 20, q[1], 0.01);
        assertEquals(RED, shown(20, 50));
        float[] back = q.clone();
        // inverseMatrix must stay the exact inverse of matrix, mapping the moved point back to
        // bitmap x = 20.
        h.inverseMatrix.mapPoints(back);
        assertEquals(20, back[0], 0.01);
        float width = at(200, 0)[0] - at(0, 0)[0];
        // Spreading the fingers from 100 to 200 apart gives a scale of 200 / 100 = 2, so the
        // on-screen width of the photo doubles.
        pinch(100, 150, 100, 200);
        assertEquals(2 * width, at(200, 0)[0] - at(0, 0)[0], 0.01);
    }

    /** Two fingers at distance d0 around (cx, cy) spread to d1. */
    void pinch(float cx, float cy, float d0, float d1) {
        touch(h, MotionEvent.ACTION_DOWN, cx - d0 / 2, cy);
        // The pointer index 1 is packed into the action bits, so the second finger goes down in
        // addition to the first.
        h.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d0));
        h.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, cx, cy, d1));
        h.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d1));
        // The first finger lifts where pointer 0 last was, at cx - d1 / 2.
        touch(h, MotionEvent.ACTION_UP, cx - d1 / 2, cy);
    }

    /**
     * Pointer 0 sits at cx - d/2 and pointer 1 at cx + d/2, so the two are d apart; with cx = 100
     * and d = 100 they are at x = 50 and x = 150.
     */
    static MotionEvent two(int action, float cx, float cy, float d) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            pp[i].id = i;
            pc[i].x = cx + (i == 0 ? -d : d) / 2;
            pc[i].y = cy;
        }
        return MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void eraseClearsPixelsAboveTheFingerAndShowsTheCursor() {
        // Bottom row 2 is the erase tool, row 1 the suit strip, row 3 the backgrounds and row 0
        // the move tool.
        tap(R.id.rv_bottom, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_erase).getVisibility());
        seek(R.id.sb_erase, 30);
        // Distance progress 10 gives an offsetDistance of 20 pixels, and erase progress 30 gives a
        // stroke of 30 with a radius of half that.
        seek(R.id.sb_distance, 10);
        assertEquals(30, h.erasePaint.getStrokeWidth(), 0);
        assertEquals(15, h.eraseRadius, 0);
        assertEquals(20, h.offsetDistance);
        eraseRow(10, 90, 50);
        assertEquals(0, Color.alpha(h.currentBitmap.getPixel(50, 50)));
        // The 30-wide stroke along row 50 covers only rows 35 to 65, so row 75 keeps its RED. The
        // drag stops at x = 90, so the BLUE half is untouched.
        assertEquals(RED, h.currentBitmap.getPixel(50, 75));
        assertEquals(BLUE, h.currentBitmap.getPixel(150, 50));
        assertTrue(h.isDrawing && h.cursorPaint.getAlpha() > 0 && h.outlinePaint.getAlpha() > 0);
        // Hiding sets the overlay paints' alpha to 0, and going back to erase must raise all three
        // again.
        tap(R.id.rv_bottom, 1); // Suit hides the overlays
        assertEquals(0, h.cursorPaint.getAlpha());
        tap(R.id.rv_bottom, 2);
        assertTrue(h.cursorPaint.getAlpha() > 0 && h.outlinePaint.getAlpha() > 0 && h.erasePaint.getAlpha() > 0);
    }

    @Test
    public void opacityAndContrastChangeThePhoto() {
        // Header row 0 opens opacity and contrast, 1 is reset, 2 undo, 3 redo and 4 next.
        tap(R.id.rv_header, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_opacity_contrast).getVisibility());
        seek(R.id.sb_opacity, 50);
        assertEquals(0.5f, h.getAlpha(), 0);
        assertEquals(128, Color.alpha(shown(20, 50)), 2);
        seek(R.id.sb_opacity, 100);
        seek(R.id.sb_contrast, 200); // twice the neutral 100: (c - 128) * 2 + 128
        assertNear(Color.rgb(255, 0, 0), shown(20, 50), 2);
        seek(R.id.sb_contrast, 50);
        // With contrast 50 the factor is 0.5, so RED (200, 50, 20) becomes (164, 89, 74); for
        // example, (200 - 128) * 0.5 + 128 = 164. At 200 the same formula pushes the channels past
        // the range, and they clamp to (255, 0, 0).
        assertNear(Color.rgb(164, 89, 74), shown(20, 50), 2);
    }

    @Test
    public void undoRedoStepThroughEraseAndMoveAndResetRestores() {
        float[] start = at(0, 0);
        tap(R.id.rv_bottom, 2);
        eraseRow(10, 90, 50);
        tap(R.id.rv_bottom, 0);
        // In move mode this drag shifts the photo by 160 - 100 = 60 pixels, which is the offset
        // the redo checks expect.
        drag(h, 100, 150, 140, 150, 160, 150);
        tap(R.id.rv_header, 2);
        assertArrayEquals(start, at(0, 0), 0.01f);
        assertEquals(0, Color.alpha(h.currentBitmap.getPixel(50, 50)));
        // Undo runs in reverse order: the first undo took back the move, this one takes back the
        // erase, and the third finds nothing.
        tap(R.id.rv_header, 2);
        tap(R.id.rv_header, 2); // nothing left to undo
        assertEquals(RED, h.currentBitmap.getPixel(50, 50));
        tap(R.id.rv_header, 3);
        tap(R.id.rv_header, 3);
        tap(R.id.rv_header, 3); // nothing left to redo
        assertEquals(0, Color.alpha(h.currentBitmap.getPixel(50, 50)));
        assertEquals(start[0] + 60, at(0, 0)[0], 0.01);
        tap(R.id.rv_header, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RED, h.currentBitmap.getPixel(50, 50));
        assertArrayEquals(start, at(0, 0), 0.01f);
        float[] p = at(20, 50);
        h.inverseMatrix.mapPoints(p);
        assertArrayEquals(new float[]{20, 50}, p, 0.01f);
    }

    @Test
    public void suitStripShowsLocksAndAppliesOnlyFreeSuits() {
        tap(R.id.rv_bottom, 1);
        RecyclerView strip = a.findViewById(R.id.rv_suit_back);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(6, strip.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            // Rows 0 to 2 are free and rows 3 and 4 show the lock overlay.
            assertEquals(i < 3 ? View.GONE : View.VISIBLE, row(strip, i).findViewById(R.id.rl_locked_suit).getVisibility());
        }
        ImageView suit = a.findViewById(R.id.iv_suit);
        tap(R.id.rv_suit_back, 3);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // A locked suit shows a dialog that closes by itself within 4 seconds and leaves the suit
        // unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(ad.isShowing());
        assertTrue(bitmapOf(suit).sameAs(res("suit_large_2")));
        tapAndWait(R.id.rv_suit_back, 2);
        // Strip row 2 gives suit_large_3.
        assertTrue(bitmapOf(suit).sameAs(res("suit_large_3")));
    }

    @Test
    public void backgroundsAndTheGalleryTileSetTheBackground() throws Exception {
        tap(R.id.rv_bottom, 3);
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.rv_suit_back)).getAdapter().getItemCount());
        ImageView bg = a.findViewById(R.id.iv_background);
        tapAndWait(R.id.rv_suit_back, 4);   // the last tile: small and large lists line up
        assertTrue(bitmapOf(bg).sameAs(res("background_large_4")));
        // KIND_REQUEST is static and shared across tests; starting from 2, the gallery tap must
        // set it back to 1.
        NDES_Constant.KIND_REQUEST = 2;
        tapAndWait(R.id.rv_suit_back, 0);
        ShadowActivity sa = shadowOf(a);
        // Tile 0 asks for storage first, with request code 102, and only opens the picker once the
        // grant arrives.
        assertEquals(102, sa.getLastRequestedPermission().requestCode);
        assertEquals(1, NDES_Constant.KIND_REQUEST);
        a.onRequestPermissionsResult(102, NDES_Constant.STORAGE_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = sa.getNextStartedActivityForResult().intent;
        File green = TestImages.png(new File(a.getCacheDir(), "green.png"), 40, 40, GREEN);
        sa.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
        Intent crop = sa.getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The picked image goes to a UCrop crop. The test writes the crop's result file itself at
        // the output URI named in the crop intent, and the background then shows that file.
        TestImages.png(new File(out.getPath()), 30, 30, GREEN); // the crop's output
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        assertEquals(GREEN, bitmapOf(bg).getPixel(15, 15));
    }

    @Test
    public void stackedStripListenersFireOnceAndTheTappedHeaderIsHighlighted() {
        tap(R.id.rv_bottom, 1);
        tap(R.id.rv_bottom, 3);
        // Each strip opening adds another listener, yet one tap below must show exactly one
        // dialog.
        tap(R.id.rv_bottom, 1); // three listeners on the strip now
        int before = ShadowDialog.getShownDialogs().size();
        tapAndWait(R.id.rv_suit_back, 2);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView bottom = a.findViewById(R.id.rv_bottom);
        int selected = a.getColor(R.color.textLightIndigo);
        for (int i = 0; i < 5; i++) {
            int color = ((android.widget.TextView) row(bottom, i).findViewById(R.id.tv_item)).getCurrentTextColor();
            // Only the last tapped bottom row, the suit tab, keeps the highlight colour.
            assertEquals(i == 1, color == selected);
        }
    }

    @Test
    public void nextCapturesTheScreenAndOpensFinal() throws Exception {
        File w = new File(NDES_Constant.IMAGE_PATH);
        // The old capture is deleted so that the file read later can only come from this Next.
        w.delete();
        tap(R.id.rv_bottom, 2);
        eraseRow(10, 90, 50);
        tap(R.id.rv_header, 4);
        // The capture and the launch happen after a delay, so this polls with a limit of 5000
        // until a started activity appears.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NDES_FinalActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(w.getPath());
        assertTrue(saved.sameAs(snap(a.findViewById(R.id.rl_all))));
        float[] p = at(20, 20);
        assertEquals(RED, saved.getPixel((int) p[0], (int) p[1]));
        p = at(50, 50);
        // The capture holds the erased pixels as transparent, and the final screen shows that same
        // bitmap as its source.
        assertEquals(0, Color.alpha(saved.getPixel((int) p[0], (int) p[1])));
        NDES_FinalActivity f = Robolectric.buildActivity(NDES_FinalActivity.class, next).setup().get();
        idle();
        assertTrue(saved.sameAs(bitmapOf(((NDES_EditorView) f.findViewById(R.id.photoEditorView)).getSource())));
    }

    @Test
    public void nextWithoutStorageAsks() {
        shadowOf(app).denyPermissions(NDES_Constant.STORAGE_PERMISSIONS);
        new File(NDES_Constant.IMAGE_PATH).delete();
        tap(R.id.rv_header, 4);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Accepting the dialog requests permission with REQUEST_STORAGE_PERMISSION and writes no
        // file while access is denied.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(NDES_Constant.REQUEST_STORAGE_PERMISSION, shadowOf(a).getLastRequestedPermission().requestCode);
        assertFalse(new File(NDES_Constant.IMAGE_PATH).exists());
    }

    @Test
    public void eraseBrushChangesOnlyAbove25() {
        tap(R.id.rv_bottom, 2);
        seek(R.id.sb_erase, 25);
        // At progress 25 the stroke stays 40 with a radius of 20. At 26 the stroke follows the
        // progress, and the radius is half of it, 13.
        assertEquals(40, h.erasePaint.getStrokeWidth(), 0);
        assertEquals(20, h.eraseRadius, 0);
        seek(R.id.sb_erase, 26);
        assertEquals(26, h.erasePaint.getStrokeWidth(), 0);
        assertEquals(13, h.eraseRadius, 0);
    }
}
