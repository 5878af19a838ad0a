/*
 * Drives the final screen, which layers text, emoji and stickers over the working image at
 * NDES_Constant.IMAGE_PATH and passes it to the tools, the frame screen and saving. Setup grants
 * storage, writes a 200 by 120 red PNG there and deletes earlier MSPE_ saves from BASE_DIR, so
 * counts of saved files start at zero. Tests act through the header and bottom RecyclerViews with
 * touch sequences and read overlays as children of photoEditorView. Results are judged by decoding
 * written files. Tool results are delivered by calling the static listeners on the tool
 * activities. The helpers are static so the filter test can reuse them.
 */
package com.evsaria.mspm.activities;

import static com.evsaria.mspm.activities.ToolTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.evsaria.mspm.R;
import com.evsaria.mspm.TestImages;
import com.evsaria.mspm.editor.NDES_AddTextDialog;
import com.evsaria.mspm.editor.NDES_EditorView;
import com.evsaria.mspm.fragments.NDES_EmojiAdapter;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_ClipArt;
import com.evsaria.mspm.utils.NDES_Constant;
import com.evsaria.mspm.utils.NDES_TextArtView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The final screen's jobs (text, stickers, tools, reset, save, creations, permission, frames), then its rules. */
@RunWith(RobolectricTestRunner.class)
public class NDES_FinalActivityTest {
    /**
     * RED fills the working image; GREEN marks images that tools hand back.
     */
    static final int RED = 0xFFC83214, GREEN = 0xFF14B43C;
    File w;

    @Before
    public void photo() throws Exception {
        grant(true);
        w = TestImages.png(new File(NDES_Constant.IMAGE_PATH), 200, 120, RED);
        // Only MSPE_ files are removed, so image.png in the same folder stays.
        for (File f : new File(NDES_Constant.BASE_DIR).listFiles())
            if (f.getName().startsWith("MSPE_")) f.delete();
    }

    @Test
    public void textIsAddedEditedSavedAndDeleted() throws Exception {
        NDES_FinalActivity a = open();
        // Bottom row 0 opens the add-text dialog.
        tapBar(a, R.id.rv_bottom, 0);
        View dialog = dialog(a, NDES_AddTextDialog.class);
        ((EditText) dialog.findViewById(R.id.et_text)).setText("MMMM");
        ((LinearLayout) dialog.findViewById(R.id.ll_colors)).getChildAt(3).performClick(); // yellow
        row(dialog.findViewById(R.id.rv_fonts), 1).performClick();
        dialog.findViewById(R.id.tv_done).performClick();
        NDES_TextArtView text = overlay(a, NDES_TextArtView.class);
        // More than 20 pixels within 40 of yellow show the text reached the saved file.
        assertTrue(count(saved(a), Color.YELLOW) > 20);

        tap(text, text.getWidth() / 2, text.getHeight() / 2); // selects
        assertTrue(text.selected);
        tap(text, text.getWidth() - 4, 4); // edit control
        dialog = dialog(a, NDES_AddTextDialog.class);
        EditText field = dialog.findViewById(R.id.et_text);
        assertEquals("MMMM", field.getText().toString());
        assertEquals(Color.YELLOW, field.getCurrentTextColor());
        field.setText("MMMMMMMM");
        int width = text.getWidth();
        dialog.findViewById(R.id.tv_done).performClick();
        idle();
        // Longer text must make the overlay wider.
        assertTrue(text.getWidth() > width);

        // The top-left corner holds the delete control.
        tap(text, 4, 4); // delete control
        assertNull(text.getParent());
        // Deleting also removes the overlay from the editor's list, not only from the screen.
        assertEquals(0, added(a));
    }

    @Test
    public void emojiAndStickerComeFromTheSheetAndTheirControlsRemoveThem() throws Exception {
        NDES_FinalActivity a = open();
        View sheet = sheet(a);
        ((ViewGroup) sheet.findViewById(R.id.ll_emoji)).getChildAt(0).performClick();
        idle();
        // Child 0 of the editor is the source image, so the first overlay is child 1.
        View emoji = ((NDES_EditorView) a.findViewById(R.id.photoEditorView)).getChildAt(1);
        assertEquals("\uD83D\uDE00", ((TextView) emoji.findViewById(R.id.tv_emoji)).getText().toString());
        // The leftmost column not near red marks the emoji's left edge in the saved photo.
        int left = leftmostNotRed(saved(a));
        drag(emoji, 30, 30, 50, 30, 60, 30, 60, 30);   // 30 px on screen: 18.75 photo px
        // A tap selects the emoji and shows its close button.
        tap(emoji, 30, 30);
        assertEquals(View.VISIBLE, emoji.findViewById(R.id.iv_close).getVisibility());
        // 18.75 photo px rounds to 19; the delta of 1 allows for rounding.
        assertEquals(left + 19, leftmostNotRed(saved(a)), 1);
        emoji.findViewById(R.id.iv_close).performClick();
        assertNull(emoji.getParent());
        assertEquals(0, added(a));

        NDES_ClipArt clip = addSticker(a);
        // The saved centre must be within 8 per channel of the sticker's own centre pixel.
        assertNear(stickerColour(a), TestImages.pixel(saved(a), 100, 60), 8);
        float x = clip.getTranslationX();
        drag(clip, 30, 30, 50, 30, 80, 30, 80, 30);
        // The drag points go from 30 to 80, so the sticker's translation grows by 50.
        assertEquals(x + 50, clip.getTranslationX(), 1);
        tap(clip, 30, 30);
        // The first tap selects; the second hits the delete control in the top-left corner.
        tap(clip, 4, 4);
        assertNull(clip.getParent());
        assertEquals(0, added(a));
    }

    @Test
    public void withOverlaysEachToolSavesThemIntoTheWorkingImageAndOpensOnIt() throws Exception {
        NDES_FinalActivity a = open();
        addSticker(a);
        int sticker = stickerColour(a);
        // Each row is the bar, the row position and the activity that tap must start.
        Object[][] tools = {{R.id.rv_header, 0, NDES_BlurActivity.class}, {R.id.rv_header, 1, NDES_TextureActivity.class},
                {R.id.rv_header, 2, NDES_ArtActivity.class}, {R.id.rv_header, 3, NDES_MagBrushActivity.class},
                {R.id.rv_bottom, 2, NDES_FilterActivity.class}, {R.id.rv_bottom, 3, NDES_FrameActivity.class}};
        for (Object[] tool : tools) {
            // Deleting w first proves each tool writes it again with the overlays merged in.
            w.delete();
            tapBar(a, (int) tool[0], (int) tool[1]);
            // Header row 0 asks for confirmation first.
            if ((int) tool[1] == 0 && (int) tool[0] == R.id.rv_header) yes();
            idle();
            // The focus and texture branches also start an empty Intent, which a device rejects into clickMethod's catch.
            String opened = "";
            // Joins the names of all started activities that have a component, so exactly one tool
            // may open per tap.
            for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; )
                if (next.getComponent() != null) opened += next.getComponent().getClassName();
            assertEquals(((Class<?>) tool[2]).getName(), opened);
            // The sticker is merged into w at the centre, while the corner stays exactly red.
            assertNear(sticker, TestImages.pixel(w, 100, 60), 8);
            assertNear(RED, TestImages.pixel(w, 2, 2), 0);
        }
        // Built without an intent, the frame screen loads w itself and shows the merged sticker.
        NDES_FrameActivity frames = Robolectric.buildActivity(NDES_FrameActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) frames.findViewById(R.id.imageViewMain)).getDrawable()).getBitmap();
        assertNear(sticker, shown.getPixel(100, 60), 8);
    }

    @Test
    public void toolResultsComeBackThroughEachListenerClearTheOverlaysAndBecomeTheWorkingImage() throws Exception {
        NDES_FinalActivity a = open();
        Bitmap green = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(GREEN);
        // Each runnable calls one tool's static result listener the way that tool would when
        // applying.
        Runnable[] results = {() -> NDES_FilterActivity.imageSaveListener.onPreviewApplied(green),
                () -> NDES_BlurActivity.bitmapCallback.onFilterApplied(green), () -> NDES_TextureActivity.resultListener.onImageApplied(green),
                () -> NDES_MagBrushActivity.callback.onBitmapApplied(green), () -> NDES_ArtActivity.resultListener.onEffectApplied(green),
                () -> NDES_FrameActivity.listener.onBitmapApplied(green)};
        for (Runnable result : results) {
            addSticker(a);
            w.delete();
            result.run();
            idle();
            assertEquals(0, added(a));
            // Only the source image child is left in the editor.
            assertEquals(1, ((NDES_EditorView) a.findViewById(R.id.photoEditorView)).getChildCount());
            // w becomes the returned 50 by 30 green bitmap.
            assertEquals(50, BitmapFactory.decodeFile(w.getPath()).getWidth());
            assertNear(GREEN, TestImages.pixel(w, 25, 15), 0);
        }
    }

    @Test
    public void resetRemovesOverlaysAndRestoresTheFirstImage() throws Exception {
        NDES_FinalActivity a = open();
        Bitmap green = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(GREEN);
        // Changing the working image first lets the reset show it went back to the red 200 px
        // photo.
        NDES_TextureActivity.resultListener.onImageApplied(green);
        addSticker(a);
        // Header row 4 is reset.
        tapBar(a, R.id.rv_header, 4);
        idle();
        assertEquals(0, added(a));
        assertEquals(200, BitmapFactory.decodeFile(w.getPath()).getWidth());
        assertNear(RED, TestImages.pixel(w, 100, 60), 0);
    }

    @Test
    public void fromTheSuitEditorSaveWritesTheSecondsFileAndTheSaveScreenShowsIt() throws Exception {
        File photo = TestImages.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 200, 120, RED, GREEN);
        NDES_FirstActivity first = Robolectric.buildActivity(NDES_FirstActivity.class,
                new Intent().setData(Uri.fromFile(photo))).setup().get();
        idle();
        tapBar(first, R.id.rv_header, 4); // Next
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null, 5000);
        NDES_FinalActivity a = Robolectric.buildActivity(NDES_FinalActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        idle();
        addSticker(a);
        File file = saved(a);
        // The name is MSPE_ plus seconds; it must lie within 5 s of now.
        long sec = Long.parseLong(file.getName().replaceAll("MSPE_|\\.png", ""));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sec) < 5);
        Bitmap base = BitmapFactory.decodeFile(w.getPath()), out = BitmapFactory.decodeFile(file.getPath());
        assertEquals(base.getWidth(), out.getWidth());
        // The corner matches the working image within 2, and the centre shows the sticker.
        assertNear(base.getPixel(2, 2), out.getPixel(2, 2), 2);
        assertNear(stickerColour(a), out.getPixel(out.getWidth() / 2, out.getHeight() / 2), 8);
    }

    @Test
    public void creationsListTheSavesAndOpenThem() throws Exception {
        NDES_FinalActivity a = open();
        addSticker(a);
        File file = saved(a);
        NDES_StartActivity start = Robolectric.buildActivity(NDES_StartActivity.class).setup().get();
        RecyclerView list = start.findViewById(R.id.rv_creations);
        assertEquals(1, list.getAdapter().getItemCount()); // image.png is not listed
        View item = row(list, 0);
        // A tap made of touches, so the list's own item handling opens the save.
        drag(list, item.getLeft() + 5, item.getTop() + 5, item.getLeft() + 5, item.getTop() + 5);
        Intent open = shadowOf(start).getNextStartedActivity();
        assertEquals(NDES_SaveActivity.class.getName(), open.getComponent().getClassName());
        // The save screen is opened on the saved file's path.
        assertEquals(file.getPath(), open.getData().getPath());
    }

    @Test
    public void withoutPermissionSaveAsksAndAGrantRepeatsTheSave() throws Exception {
        grant(false);
        NDES_FinalActivity a = open();
        tapBar(a, R.id.rv_bottom, 4);
        // Confirms the prompt; with permission denied this leads to the system request.
        yes();
        assertEquals(NDES_Constant.REQUEST_STORAGE_PERMISSION, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(0, mspe().length);
        grant(true);
        // 0 is PERMISSION_GRANTED for both permissions, so the pending save runs again.
        a.onRequestPermissionsResult(NDES_Constant.REQUEST_STORAGE_PERMISSION, NDES_Constant.STORAGE_PERMISSIONS, new int[]{0, 0});
        idle();
        assertEquals(1, mspe().length);
        assertEquals(NDES_SaveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSaveWhoseFileCannotBeMadeClosesTheSpinnerAndOpensNothing() throws Exception {
        NDES_FinalActivity a = open();
        File dir = new File(NDES_Constant.BASE_DIR);
        for (File f : dir.listFiles()) f.delete();
        // A file where the folder should be means no save file can be made.
        assertTrue(dir.delete() && dir.createNewFile());   // a file where the save folder goes
        try {
            tapBar(a, R.id.rv_bottom, 4);
            idle();
            // The progress dialog must be closed again after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // Puts the folder back even when an assert fails.
            assertTrue(dir.delete() && dir.mkdirs());
        }
    }

    @Test
    public void framesTapAFrameDoneAndTheFinalScreenShowsTheFramedImage() throws Exception {
        NDES_FinalActivity a = open();
        tapBar(a, R.id.rv_bottom, 3);
        Intent next = shadowOf(a).getNextStartedActivity();
        NDES_FrameActivity frames = Robolectric.buildActivity(NDES_FrameActivity.class, next).setup().get();
        RecyclerView list = frames.findViewById(R.id.recyclerView);
        // One row for each frame drawable listed by AppUtils.
        assertEquals(new AppUtils(a).getDrawableList("frame").size(), list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.imageViewTexture).performClick();
        frames.findViewById(R.id.imageViewDone).performClick();
        idle();
        assertTrue(frames.isFinishing());

        // Draws the first frame at the photo's size to learn its corner colour.
        Bitmap frame = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        Drawable d = ContextCompat.getDrawable(a, new AppUtils(a).getDrawableList("frame").get(0));
        d.setBounds(0, 0, 200, 120);
        d.draw(new Canvas(frame));
        Bitmap shown = ((BitmapDrawable) ((NDES_EditorView) a.findViewById(R.id.photoEditorView)).getSource().getDrawable()).getBitmap();
        // The corner must differ from red, or the next checks would prove nothing.
        assertNotEquals(RED, frame.getPixel(1, 1));
        assertNear(frame.getPixel(1, 1), shown.getPixel(1, 1), 8);
        // The centre stays red, so the frame only covers the edges.
        assertNear(RED, shown.getPixel(100, 60), 0);
        assertNear(frame.getPixel(1, 1), TestImages.pixel(w, 1, 1), 8);
    }

    // --- rules

    @Test
    public void withoutOverlaysAToolOpensDirectlyAndNothingIsWritten() throws Exception {
        NDES_FinalActivity a = open();
        long written = w.lastModified();
        tapBar(a, R.id.rv_header, 1);
        assertEquals(NDES_TextureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // An unchanged modification time shows nothing was written.
        assertEquals(written, w.lastModified());
        assertEquals(0, mspe().length);
    }

    @Test
    public void selectionHandlesNeverReachASavedFile() throws Exception {
        NDES_FinalActivity a = open();
        NDES_ClipArt clip = addSticker(a);
        Bitmap plain = BitmapFactory.decodeFile(saved(a).getPath());
        // Selects the sticker so the next save has handles to leave out.
        tap(clip, clip.getWidth() / 2, clip.getHeight() / 2);
        assertTrue(clip.selected);
        File file = saved(a);
        assertFalse(clip.selected);
        // The save clears the selection and matches the earlier unselected save pixel for pixel.
        assertTrue(plain.sameAs(BitmapFactory.decodeFile(file.getPath())));
    }

    @Test
    public void aRefusalWithoutRationaleWritesNothing() throws Exception {
        grant(false);
        NDES_FinalActivity a = open();
        tapBar(a, R.id.rv_bottom, 4);
        // -1 is PERMISSION_DENIED for both.
        a.onRequestPermissionsResult(NDES_Constant.REQUEST_STORAGE_PERMISSION, NDES_Constant.STORAGE_PERMISSIONS, new int[]{-1, -1});
        idle();
        assertEquals(0, mspe().length);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withRationaleTheSecondAskGoesThroughAppSettingsAndTheReturnRepeatsTheSave() throws Exception {
        grant(false);
        for (String p : NDES_Constant.STORAGE_PERMISSIONS)
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        NDES_FinalActivity a = open();
        tapBar(a, R.id.rv_bottom, 4); // first ask: the system prompt
        assertEquals(NDES_Constant.REQUEST_STORAGE_PERMISSION, shadowOf(a).getLastRequestedPermission().requestCode);
        tapBar(a, R.id.rv_bottom, 4); // asked before: the app's settings
        yes();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        grant(true);
        // Returning from settings repeats the save whatever the result code, and now it succeeds.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, mspe().length);
    }

    // --- helpers

    static void idle() {
        // Runs main-looper tasks due within the next 100 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Size of the editor's addedViews, which decides whether the tools save first. */
    static int added(NDES_FinalActivity a) throws Exception {
        // editor is a private field, so reflection reads it.
        java.lang.reflect.Field editor = NDES_FinalActivity.class.getDeclaredField("editor");
        editor.setAccessible(true);
        return ((com.evsaria.mspm.editor.PhotoEditor) editor.get(a)).addedViews.size();
    }

    static void grant(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) shadowOf(app).grantPermissions(NDES_Constant.STORAGE_PERMISSIONS);
        else shadowOf(app).denyPermissions(NDES_Constant.STORAGE_PERMISSIONS);
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static NDES_FinalActivity open() {
        // Built without an intent; the screen loads IMAGE_PATH.
        NDES_FinalActivity a = Robolectric.buildActivity(NDES_FinalActivity.class).setup().get();
        idle();
        return a;
    }

    static void tap(View v, float x, float y) {
        // A down and up at one point, then idle for posted work.
        drag(v, x, y, x, y);
        idle();
    }

    static void tapBar(Activity a, int bar, int position) {
        RecyclerView list = a.findViewById(bar);
        View item = row(list, position);
        // Taps the row centre in the list's coordinates.
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    static View dialog(NDES_FinalActivity a, Class<? extends DialogFragment> type) {
        idle();
        Fragment shown = null;
        // The last fragment of the type that is added and not being removed; if none matches,
        // shown stays null and getView throws NullPointerException.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) shown = f;
        return shown.getView();
    }

    static View sheet(NDES_FinalActivity a) {
        // Bottom row 1 opens the emoji and sticker sheet.
        tapBar(a, R.id.rv_bottom, 1);
        return dialog(a, NDES_EmojiAdapter.class);
    }

    static NDES_ClipArt addSticker(NDES_FinalActivity a) {
        ((ViewGroup) sheet(a).findViewById(R.id.ll_stickers)).getChildAt(0).performClick();
        idle();
        return overlay(a, NDES_ClipArt.class);
    }

    static int stickerColour(Activity a) {
        // The centre pixel of the first sticker drawable, used as its expected colour.
        Bitmap b = BitmapFactory.decodeResource(a.getResources(), new AppUtils(a).getDrawableList("sticker").get(0));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static <T extends View> T overlay(NDES_FinalActivity a, Class<T> type) {
        idle();
        ViewGroup editor = a.findViewById(R.id.photoEditorView);
        T last = null;
        // The last matching child wins, which is the overlay added most recently.
        for (int i = 0; i < editor.getChildCount(); i++)
            if (type.isInstance(editor.getChildAt(i))) last = type.cast(editor.getChildAt(i));
        return last;
    }

    static File[] mspe() {
        // Returns null if BASE_DIR is missing.
        return new File(NDES_Constant.BASE_DIR).listFiles((d, n) -> n.startsWith("MSPE_"));
    }

    /** Save from the bottom bar; the file it wrote, which the save screen opened shows. */
    static File saved(NDES_FinalActivity a) {
        // Bottom row 4 is save.
        tapBar(a, R.id.rv_bottom, 4);
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NDES_SaveActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getData().getPath());
        NDES_SaveActivity save = Robolectric.buildActivity(NDES_SaveActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.iv_saved)).getDrawable()).getBitmap();
        // The save screen must show the same pixel as the file.
        assertEquals(TestImages.pixel(file, 100, 60), shown.getPixel(100, 60));
        return file;
    }

    static int leftmostNotRed(File file) {
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        // Scans column by column and returns the first x holding a pixel more than 40 from RED, or
        // -1 if there is none.
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (!near(RED, b.getPixel(x, y), 40)) return x;
        return -1;
    }

    static int count(File file, int colour) {
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        int n = 0;
        // Counts pixels within 40 of the colour, using the same near check as leftmostNotRed.
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (near(colour, b.getPixel(x, y), 40)) n++;
        return n;
    }
}
