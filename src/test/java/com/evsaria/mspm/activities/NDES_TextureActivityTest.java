/*
 * Checks the texture tool reached from the final screen. A texture tapped in the list is laid over
 * the photo, and the slider sets its opacity. Done blends the texture into both the final screen's
 * bitmap and the working image file. Done on an undecodable file leaves the screen open, and back
 * writes the final screen's backup bitmap to the file.
 */
package com.evsaria.mspm.activities;

import static com.evsaria.mspm.activities.ToolTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.TestImages;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NDES_TextureActivityTest {
    /**
     * Opaque ARGB colours: the working image is RED on the left and BLUE on the right, per the
     * pixels read at x=15 and x=45.
     */
    static final int RED = 0xFFC83214, BLUE = 0xFF1464DC;

    @Test
    public void texturesListedOnceTapLaysTextureSliderSetsOpacityDoneSavesAndHandsBack() throws Exception {
        File w = TestImages.png(new File(NDES_Constant.IMAGE_PATH), 60, 40, RED, BLUE);
        NDES_FinalActivity f = finalScreen();
        // Position 1 in the final screen's top bar opens the texture tool.
        NDES_TextureActivity a = openTool(f, 1, NDES_TextureActivity.class);

        List<Integer> textures = new AppUtils(a).getDrawableList("texture");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertTrue(textures.size() > 1);
        // One row per texture resource, so duplicated names would fail here.
        assertEquals("each texture once", textures.size(), list.getAdapter().getItemCount());

        // Row 1 is picked so that textures.get(1) below is the texture applied.
        row(list, 1).findViewById(R.id.imageViewTexture).performClick();
        assertEquals(View.VISIBLE, a.imageViewTexture.getVisibility());
        // A freshly tapped texture starts at 25% opacity.
        assertEquals(0.25f, a.imageViewTexture.getAlpha(), 0.001f);
        ((SeekBar) a.findViewById(R.id.seekbarTexture)).setProgress(60);
        // Progress maps to alpha as progress/100, so 60 gives 0.6.
        assertEquals(0.6f, a.imageViewTexture.getAlpha(), 0.001f);

        a.findViewById(R.id.imageViewDone).performClick();
        // Saving runs off the main thread; waitFor keeps running the looper until the screen
        // finishes.
        waitFor(a::isFinishing, 5000);
        int texture = BitmapFactory.decodeResource(a.getResources(), textures.get(1)).getPixel(2, 2);
        assertEquals(60, shown(f).getWidth());
        assertEquals(40, shown(f).getHeight());
        // Texture weighs 0.6. For example, the red channel expected is 200×0.4 + t×0.6, where t is
        // the red of the texture pixel at (2,2), within 12 per channel.
        assertNear(mix(RED, texture, 0.6f), shown(f).getPixel(15, 20), 12);
        // Runs the main looper once more before the file on disk is read.
        waitFor(() -> true, 0);
        assertNear(mix(RED, texture, 0.6f), TestImages.pixel(w, 15, 20), 12);
        assertNear(mix(BLUE, texture, 0.6f), TestImages.pixel(w, 45, 20), 12);
    }

    @Test
    public void doneOnAPhotoThatDoesNotDecodeClosesTheSpinnerAndStays() throws Exception {
        unreadablePhoto();
        NDES_TextureActivity a = Robolectric.buildActivity(NDES_TextureActivity.class).setup().get();
        a.findViewById(R.id.imageViewDone).performClick();
        // The progress dialog opened by Done must close even when decoding fails.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertFalse(a.isFinishing());
    }

    @Test
    public void backWritesFinalScreensBitmapBack() throws Exception {
        File w = TestImages.png(new File(NDES_Constant.IMAGE_PATH), 60, 40, RED);
        // Static state read by the texture screen on back; it is cleared right after so other
        // tests do not see it.
        NDES_FinalActivity.backupBitmap = Bitmap.createBitmap(new int[]{BLUE, BLUE, BLUE, BLUE}, 2, 2, Bitmap.Config.ARGB_8888);
        NDES_TextureActivity a = Robolectric.buildActivity(NDES_TextureActivity.class).setup().get();
        a.onBackPressed();
        NDES_FinalActivity.backupBitmap = null;
        assertTrue(a.isFinishing());
        // The file was all RED; BLUE at (1,1) shows back wrote the backup bitmap over it.
        assertEquals(BLUE, TestImages.pixel(w, 1, 1));
    }
}
