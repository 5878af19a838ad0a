/*
 * Checks the filter screen reached from the final screen. Before each test, storage is granted,
 * NDES_FinalActivity.backupBitmap is cleared and a two-colour 200 by 120 PNG is written to
 * NDES_Constant.IMAGE_PATH, the file this screen loads and saves over. Each test opens the final
 * screen, starts the filter activity from its bottom bar and builds it from the started intent. It
 * then reads thumbnails, the preview ImageView and the file on disk. Helpers come from
 * NDES_FinalActivityTest and ToolTestSupport through static imports. Expected colours are worked
 * out by hand or by running the same photofilters subfilters.
 */
package com.evsaria.mspm.activities;

import static com.evsaria.mspm.activities.NDES_FinalActivityTest.*;
import static com.evsaria.mspm.activities.ToolTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.TestImages;
import com.evsaria.mspm.editor.NDES_EditorView;
import com.evsaria.mspm.utils.NDES_Constant;
import com.google.android.material.tabs.TabLayout;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The filter screen opened from the final screen: filters, sliders, save, back, invalid image; then its rules. */
@RunWith(RobolectricTestRunner.class)
public class NDES_FilterActivityTest {
    /**
     * The two stripe colours; x 40 falls in the C1 stripe and x 160 in the C2 stripe.
     */
    static final int C1 = 0xFF806040, C2 = 0xFF4080C0;
    /**
     * The working image on disk, read back to check what save and home wrote.
     */
    File w;

    @Before
    public void photo() throws Exception {
        grant(true);
        // backupBitmap is static, so it is cleared so a value set by an earlier test cannot change
        // this one.
        NDES_FinalActivity.backupBitmap = null;
        w = TestImages.png(new File(NDES_Constant.IMAGE_PATH), 200, 120, C1, C2);
    }

    @Test
    public void filtersTabShowsEachFilterOnTheImageAndATapPreviewsIt() {
        NDES_FilterActivity f = filters(open());
        RecyclerView strip = f.findViewById(R.id.recycler_view);
        // Row 0 is the unfiltered image, as its C1 pixel shows.
        assertEquals(5, strip.getAdapter().getItemCount());
        assertEquals(C1, thumb(strip, 0).getPixel(10, 10));
        // Each channel gains 0x28: 0x80 becomes 0xA8, 0x60 becomes 0x88, 0x40 becomes 0x68.
        assertEquals(0xFFA88868, thumb(strip, 1).getPixel(10, 10)); // "Bright": +40
        // The selected filter's name is drawn in indigo; tapping row 1 moves that colour from row
        // 0 to row 1.
        assertEquals(indigo(f), name(strip, 0));
        row(strip, 1).findViewById(R.id.thumbnail).performClick();
        assertEquals(0xFFA88868, preview(f).getPixel(40, 60));
        assertEquals(indigo(f), name(strip, 1));
        assertNotEquals(indigo(f), name(strip, 0));
    }

    @Test
    public void editTabSliderPreviewsItsChangeAndReleaseAppliesIt() {
        NDES_FinalActivity a = open();
        NDES_FilterActivity f = edit(filters(a));
        slide(f, R.id.seekbar_brightness, 150); // +50
        // Progress 150 adds 50 to each channel: 128, 96, 64 become 178, 146, 114, that is 0xB2,
        // 0x92, 0x72.
        assertEquals(0xFFB29272, preview(f).getPixel(40, 60));
        shadowOf(f).clickMenuItem(R.id.action_save);
        // Saving writes the previewed pixels into w.
        assertEquals(0xFFB29272, TestImages.pixel(w, 40, 60));
    }

    @Test
    public void saveHandsTheImageToTheFinalScreenWhichKeepsIt() {
        NDES_FinalActivity a = open();
        NDES_FilterActivity f = filters(a);
        row(f.findViewById(R.id.recycler_view), 3).findViewById(R.id.thumbnail).performClick(); // "Fade"
        int faded = preview(f).getPixel(40, 60);
        assertNotEquals(C1, faded);
        shadowOf(f).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(f.isFinishing());
        assertEquals(faded, TestImages.pixel(w, 40, 60));
        // The final screen's editor now shows the saved pixel too, so the save reached it.
        Bitmap shown = ((BitmapDrawable) ((NDES_EditorView) a.findViewById(R.id.photoEditorView)).getSource().getDrawable()).getBitmap();
        assertEquals(faded, shown.getPixel(40, 60));
    }

    @Test
    public void backLeavesTheImageAndHomeWritesBackTheKeptOne() {
        NDES_FinalActivity a = open();
        NDES_FilterActivity f = filters(a);
        f.onBackPressed();
        assertTrue(f.isFinishing());
        // Back finishes without writing, so w keeps C1.
        assertEquals(C1, TestImages.pixel(w, 40, 60));
        // A 20 by 10 C2 backup lets the next checks tell it apart from the 200 px wide image.
        NDES_FinalActivity.backupBitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        NDES_FinalActivity.backupBitmap.eraseColor(C2);
        f = filters(a);
        shadowOf(f).clickMenuItem(android.R.id.home);
        assertTrue(f.isFinishing());
        // Home writes the backup into w, as its width of 20 shows.
        assertEquals(20, BitmapFactory.decodeFile(w.getPath()).getWidth());
        assertEquals(C2, TestImages.pixel(w, 5, 5));
    }

    @Test
    public void anUnreadableImageIsReportedAndTheScreenCloses() throws Exception {
        try (FileOutputStream out = new FileOutputStream(w)) {
            // Text bytes make w impossible to decode as an image.
            out.write("not a picture".getBytes());
        }
        // Built with no intent; the screen loads the file by its fixed path.
        NDES_FilterActivity f = Robolectric.buildActivity(NDES_FilterActivity.class).setup().get();
        assertTrue(f.isFinishing());
        assertEquals(f.getString(R.string.image_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slidersStartNeutralSoReleasingOneInPlaceKeepsTheImage() {
        NDES_FilterActivity f = edit(filters(open()));
        // Starting values: brightness 100 and contrast and saturation 10.
        assertEquals(100, ((SeekBar) f.findViewById(R.id.seekbar_brightness)).getProgress());
        assertEquals(10, ((SeekBar) f.findViewById(R.id.seekbar_contrast)).getProgress());
        assertEquals(10, ((SeekBar) f.findViewById(R.id.seekbar_saturation)).getProgress());
        // Releasing contrast at its starting value must leave both stripes unchanged after save.
        slide(f, R.id.seekbar_contrast, 10);
        shadowOf(f).clickMenuItem(R.id.action_save);
        assertEquals(C1, TestImages.pixel(w, 40, 60));
        assertEquals(C2, TestImages.pixel(w, 160, 60));
    }

    @Test
    public void adjustmentsApplyBrightnessThenContrastThenSaturationWhateverTheSliderOrder() {
        Bitmap original = BitmapFactory.decodeFile(w.getPath());
        NDES_FilterActivity f = edit(filters(open()));
        slide(f, R.id.seekbar_saturation, 5);
        slide(f, R.id.seekbar_contrast, 20);
        // Progress 160, 20 and 5 match the subfilters below: brightness 60, contrast 2 and
        // saturation 0.5.
        slide(f, R.id.seekbar_brightness, 160);
        shadowOf(f).clickMenuItem(R.id.action_save);
        Filter order = new Filter();
        order.addSubFilter(new BrightnessSubFilter(60));
        order.addSubFilter(new ContrastSubFilter(2f));
        order.addSubFilter(new SaturationSubfilter(0.5f));
        // Runs brightness, then contrast, then saturation, the opposite of the order the sliders
        // were moved.
        Bitmap expected = order.processFilter(original);
        assertEquals(expected.getPixel(40, 60), TestImages.pixel(w, 40, 60));
        assertEquals(expected.getPixel(160, 60), TestImages.pixel(w, 160, 60));
    }

    @Test
    public void choosingAFilterResetsTheSliders() {
        NDES_FilterActivity f = edit(filters(open()));
        slide(f, R.id.seekbar_brightness, 150);
        row(f.findViewById(R.id.recycler_view), 1).findViewById(R.id.thumbnail).performClick();
        // Choosing a filter puts brightness back to 100, and the saved image has only the filter.
        assertEquals(100, ((SeekBar) f.findViewById(R.id.seekbar_brightness)).getProgress());
        shadowOf(f).clickMenuItem(R.id.action_save);
        assertEquals(0xFFA88868, TestImages.pixel(w, 40, 60)); // "Bright" only
    }

    // --- helpers

    /** The filter screen, opened from the final screen's bottom bar. */
    static NDES_FilterActivity filters(NDES_FinalActivity a) {
        // Row 2 of the bottom bar starts the filter activity.
        tapBar(a, R.id.rv_bottom, 2);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NDES_FilterActivity.class.getName(), next.getComponent().getClassName());
        NDES_FilterActivity f = Robolectric.buildActivity(NDES_FilterActivity.class, next).setup().get();
        idle();
        return f;
    }

    static NDES_FilterActivity edit(NDES_FilterActivity f) {
        ((TabLayout) f.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        return f;
    }

    /** A finger put down and lifted on the slider where progress lies. */
    static void slide(NDES_FilterActivity f, int id, int progress) {
        SeekBar s = f.findViewById(id);
        // Track start plus track width times progress over max; for a 300 px track with 10 px
        // padding on each side and max 200, progress 150 gives 10 + 280 × 0.75 = 220.
        float x = s.getPaddingLeft() + (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight()) * progress / (float) s.getMax();
        drag(s, x, s.getHeight() / 2f, x, s.getHeight() / 2f);
        // Confirms the touch landed on exactly the intended progress.
        assertEquals(progress, s.getProgress());
    }

    static Bitmap thumb(RecyclerView strip, int i) {
        return ((BitmapDrawable) ((ImageView) row(strip, i).findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
    }

    static int name(RecyclerView strip, int i) {
        // The name's text colour shows which row is selected.
        return ((TextView) row(strip, i).findViewById(R.id.filter_name)).getCurrentTextColor();
    }

    static int indigo(NDES_FilterActivity f) {
        return ContextCompat.getColor(f, R.color.textLightIndigo);
    }

    static Bitmap preview(NDES_FilterActivity f) {
        return ((BitmapDrawable) ((ImageView) f.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
    }
}
