/*
 * Drives NDES_ArtActivity under Robolectric against a local HTTP style service and against
 * hand-made clients. A class-wide setup reads the service URL from the @Service annotation on
 * NDES_DeepArtEffects; if nothing answers there, it launches NDES_StyleServer.java as a child Java
 * process, which is destroyed after all tests. Tests swap the activity's NDESDeepArtEffects field
 * for a dynamic proxy built by client: one counts uploads and forwards to the real client, another
 * answers uploads and polls by itself. Each test writes a fresh striped PNG at
 * NDES_Constant.IMAGE_PATH before the activity opens.
 */
package com.evsaria.mspm.activities;

import static com.evsaria.mspm.activities.ToolTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.evsaria.mspm.R;
import com.evsaria.mspm.TestImages;
import com.evsaria.mspm.adapter.NDES_GalleryAdapter;
import com.evsaria.mspm.arteffect.NDES_StyleAdapter;
import com.evsaria.mspm.arteffect.android.NDES_DeepArtEffects;
import com.evsaria.mspm.arteffect.android.model.NDES_Result;
import com.evsaria.mspm.arteffect.android.model.NDES_UploadResponse;
import com.evsaria.mspm.utils.NDES_Constant;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.cyberagent.android.gpuimage.filter.*;

/** The art screen's jobs (styles from the stand-in service, local effects without it, adjust and crop), then its rules. */
@RunWith(RobolectricTestRunner.class)
public class NDES_ArtActivityTest {
    /**
     * ARGB stripe colours; RED and BLUE differ in every channel, so the effects below can be
     * checked per stripe.
     */
    static final int RED = 0xFFC83214, BLUE = 0xFF1464DC, GREY = 0xFF808080;
    /**
     * Set only when this class launched the service, so stopStyleService leaves a service started
     * elsewhere running.
     */
    static Process server;

    static URL endpoint() throws IOException {
        return new URL(NDES_DeepArtEffects.class.getAnnotation(Service.class).endpoint());
    }

    static boolean serverUp() {
        // A plain TCP connect is the liveness check; any IOException, refused or unresolved,
        // counts as down.
        try (Socket s = new Socket(endpoint().getHost(), endpoint().getPort())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** .ci/run starts the stand-in style service; a plain `mvn test` starts it here while its port is free. */
    @BeforeClass
    public static void styleService() throws Exception {
        if (serverUp()) return;
        // The java launcher runs the single source file directly, resolved against the working
        // directory; inheritIO sends its output to the test console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/NDES_StyleServer.java").inheritIO().start();
        // Polls every 100 ms for up to 30 s; if the service never comes up, the tests carry on and
        // fail at their own waits.
        for (int i = 0; i < 300 && !serverUp(); i++) Thread.sleep(100);
    }

    @AfterClass
    public static void stopStyleService() {
        if (server != null) server.destroy();
    }

    static NDES_ArtActivity open(int... stripes) throws Exception {
        // A 60x40 photo with the given stripes; setup then takes the activity through create,
        // start and resume.
        TestImages.png(new File(NDES_Constant.IMAGE_PATH), 60, 40, stripes);
        return Robolectric.buildActivity(NDES_ArtActivity.class).setup().get();
    }

    static NDES_DeepArtEffects client(InvocationHandler h) {
        // Every interface call on the returned object goes to h, which receives the proxy, the
        // Method and its arguments.
        return (NDES_DeepArtEffects) Proxy.newProxyInstance(NDES_DeepArtEffects.class.getClassLoader(), new Class<?>[]{NDES_DeepArtEffects.class}, h);
    }

    @Test
    public void stylesFromServiceUploadOneAtATimeShowResultAndDone() throws Exception {
        TestImages.png(new File(NDES_Constant.IMAGE_PATH), 60, 40, RED, BLUE);
        NDES_FinalActivity f = finalScreen();
        NDES_ArtActivity a = openTool(f, 2, NDES_ArtActivity.class);
        RecyclerView strip = a.horizontalListView;
        waitFor(() -> strip.getAdapter() instanceof NDES_StyleAdapter, 10000);
        // The strip switches to NDES_StyleAdapter once the service's style list arrives; the
        // service lists three styles.
        assertEquals(3, strip.getAdapter().getItemCount());
        NDES_DeepArtEffects real = a.NDESDeepArtEffects;
        int[] uploads = {0};
        // Counts uploadPost calls and forwards every call to the real client; unwrapping
        // InvocationTargetException rethrows the client's own exception instead of the reflection
        // wrapper.
        a.NDESDeepArtEffects = client((p, m, args) -> {
            if (m.getName().equals("uploadPost")) uploads[0]++;
            try {
                return m.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });

        row(strip, 0).performClick();   // "posterize": 4 levels a channel
        row(strip, 1).performClick();   // ignored while the first one is processing
        // The result counts as arrived once mChangeBitmapFinal is no longer the original object;
        // exactly one upload then proves the second tap was ignored.
        waitFor(() -> a.mChangeBitmapFinal != a.mOrignalBitmapFinal, 20000);
        assertEquals(1, uploads[0]);
        // Posterizing to the levels 0, 85, 170 and 255: the left stripe C8 32 14 becomes FF 00 00,
        // and the right stripe 14 64 DC becomes 00 55 FF.
        assertEquals(0xFFFF0000, a.mChangeBitmapFinal.getPixel(15, 20));
        assertEquals(0xFF0055FF, a.mChangeBitmapFinal.getPixel(45, 20));
        // The image view is updated apart from the field, so its bitmap is awaited on its own.
        waitFor(() -> a.mImageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) a.mImageView.getDrawable()).getBitmap().getPixel(0, 0) == 0xFFFF0000, 10000);

        // Done finishes the screen and hands the very same bitmap object to the final screen.
        shadowOf(a).clickMenuItem(R.id.action_done);
        assertTrue(a.isFinishing());
        assertSame(a.mChangeBitmapFinal, shown(f));
        waitFor(() -> true, 0);
        // The file at IMAGE_PATH now holds the posterized right stripe.
        assertEquals(0xFF0055FF, TestImages.pixel(new File(NDES_Constant.IMAGE_PATH), 45, 20));
    }

    @Test
    public void withoutServiceLocalEffectsSoftLightEffect0RestoresAndBack() throws Exception {
        ProxySelector old = ProxySelector.getDefault();
        int port = endpoint().getPort();
        // Any URI on the service's port makes select throw, so every request to the service fails
        // at once while other traffic keeps the old selection; the finally block restores the old
        // selector.
        ProxySelector.setDefault(new ProxySelector() {   // the style service is down
            @Override
            public List<java.net.Proxy> select(URI uri) {
                if (uri.getPort() == port) throw new IllegalStateException("style service down");
                return old.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            NDES_ArtActivity a = open(GREY);
            // Without the service, the strip falls back to NDES_GalleryAdapter and the btnsLayout
            // row stays hidden.
            waitFor(() -> a.horizontalListView.getAdapter() instanceof NDES_GalleryAdapter, 10000);
            assertEquals(View.GONE, a.findViewById(R.id.btnsLayout).getVisibility());
            // The expected rows are the asset names under effects that contain thumb_; each full
            // effect image has the thumbnail's name without that prefix.
            List<String> thumbs = new ArrayList<>(Arrays.asList(a.getAssets().list("effects")));
            thumbs.removeIf(t -> !t.contains("thumb_"));
            assertEquals(thumbs.size(), a.horizontalListView.getAdapter().getItemCount());

            // none becomes the index of the effect_0 thumbnail, which the test uses as the
            // no-effect row.
            int none = 0;
            while (!thumbs.get(none).contains("effect_0")) none++;
            // k is row 0, or row 1 when row 0 is effect_0, so the tapped row always carries a real
            // effect.
            int k = none == 0 ? 1 : 0;
            row(a.horizontalListView, k).performClick();
            Bitmap effect = BitmapFactory.decodeStream(a.getAssets().open("effects/" + thumbs.get(k).replace("thumb_", "")));
            // expected starts opaque and gains the blue, green and red channels from shifts 0, 8
            // and 16.
            int e = effect.getPixel(effect.getWidth() / 2, effect.getHeight() / 2), expected = 0xFF000000;
            for (int shift = 0; shift < 24; shift += 8) {   // W3C soft light over mid-grey
                double s = (e >> shift & 255) / 255.0;
                // Soft light of s over a 0.5 backdrop: s = 0 gives 0.25, i.e. 64; s = 1 gives
                // about 0.707, i.e. 180.
                expected |= (int) Math.round(255 * (s <= 0.5 ? 0.25 + 0.5 * s : 0.5 + (2 * s - 1) * (Math.sqrt(0.5) - 0.5))) << shift;
            }
            // The result keeps the photo's 60 px width, and its centre pixel must lie within a
            // tolerance of 2 of the computed blend.
            assertEquals(60, a.mChangeBitmapFinal.getWidth());
            assertNear(expected, a.mChangeBitmapFinal.getPixel(30, 20), 2);
            // The image view shows that exact bitmap object.
            assertSame(a.mChangeBitmapFinal, ((BitmapDrawable) a.mImageView.getDrawable()).getBitmap());

            // Tapping effect_0 restores the original bitmap object itself, and the first child of
            // effectsLayout shows it.
            row(a.horizontalListView, none).performClick();
            assertSame(a.mOrignalBitmapFinal, a.mChangeBitmapFinal);
            ImageView photo = (ImageView) ((android.view.ViewGroup) a.findViewById(R.id.effectsLayout)).getChildAt(0);
            assertSame(a.mOrignalBitmapFinal, ((BitmapDrawable) photo.getDrawable()).getBitmap());

            shadowOf(a).clickMenuItem(android.R.id.home);   // no spinner is left up
            assertNull(ShadowDialog.getLatestDialog());
            // A 1x1 red backupBitmap is set only around onBackPressed; red at (0, 0) afterwards
            // shows that back wrote it to IMAGE_PATH, and clearing it keeps the static value from
            // reaching later code.
            NDES_FinalActivity.backupBitmap = Bitmap.createBitmap(new int[]{RED}, 1, 1, Bitmap.Config.ARGB_8888);
            a.onBackPressed();
            NDES_FinalActivity.backupBitmap = null;
            assertTrue(a.isFinishing());
            assertEquals(RED, TestImages.pixel(new File(NDES_Constant.IMAGE_PATH), 0, 0));
        } finally {
            ProxySelector.setDefault(old);
        }
    }

    @Test
    public void adjustAppliesOrCancelsAndCropAppliesOrCancels() throws Exception {
        // Contrast at slider 100, made permanent by implementEffectBtn: red stays FF0000, while
        // blue 1464DC becomes 0048FF.
        NDES_ArtActivity a = open(RED, BLUE);
        SeekBar slider = a.findViewById(R.id.mSeekBar);
        a.findViewById(R.id.contrastBtn).performClick();
        assertTrue(a.gpuimageview.getFilter() instanceof GPUImageContrastFilter);
        assertEquals(View.VISIBLE, a.findViewById(R.id.seekBarLayout).getVisibility());
        slider.setProgress(100);
        a.findViewById(R.id.implementEffectBtn).performClick();
        Bitmap contrasted = a.mChangeBitmapFinal;
        assertEquals(0xFFFF0000, contrasted.getPixel(15, 20));
        assertEquals(0xFF0048FF, contrasted.getPixel(45, 20));

        // Saturation 0 only changes the preview, whose pixel turns grey; cancel keeps the
        // contrasted bitmap object and hides the slider row.
        a.findViewById(R.id.saturationBtn).performClick();
        slider.setProgress(0);
        int preview = a.gpuimageview.getGPUImage().getBitmapWithFilterApplied().getPixel(15, 20);
        assertTrue(Color.red(preview) == Color.green(preview) && Color.green(preview) == Color.blue(preview));   // saturation 0: grey
        a.findViewById(R.id.cancelEffectBtn).performClick();
        assertSame(contrasted, a.mChangeBitmapFinal);
        assertEquals(View.GONE, a.findViewById(R.id.seekBarLayout).getVisibility());

        // Opening the crop panel and cancelling it hides the panel and leaves the picture
        // untouched.
        a.findViewById(R.id.cropBtn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cropingLayout).getVisibility());
        a.findViewById(R.id.cancelCropBtn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.cropingLayout).getVisibility());
        assertSame(contrasted, a.mChangeBitmapFinal);

        a.findViewById(R.id.cropBtn).performClick();
        // The crop view needs its picture before implementCropBtn can act; the new bitmap then
        // arrives after a delay, hence the second wait.
        waitFor(() -> a.cropImageView.getDrawable() != null, 5000);   // the crop view shows the picture
        a.findViewById(R.id.implementCropBtn).performClick();
        waitFor(() -> a.mChangeBitmapFinal != contrasted, 5000);
        Bitmap cropped = a.mChangeBitmapFinal;
        // The 60x40 photo has a ratio of 1.5, and the crop keeps it within 0.05; its left and
        // right edges still show the contrasted red and blue.
        assertEquals(1.5f, cropped.getWidth() / (float) cropped.getHeight(), 0.05f);
        // The crop view shows the adjusted picture, so that is what gets cropped.
        assertNear(0xFFFF0000, cropped.getPixel(1, cropped.getHeight() / 2), 6);
        assertNear(0xFF0048FF, cropped.getPixel(cropped.getWidth() - 2, cropped.getHeight() / 2), 6);
    }

    @Test
    public void pollingEndsWhenFinishedOrFailedAndAFailedDownloadKeepsThePicture() throws Exception {
        // A red photo; the poll answers below point at a 4x4 blue PNG in the cache dir.
        NDES_ArtActivity a = open(RED);
        RecyclerView strip = a.horizontalListView;
        waitFor(() -> strip.getAdapter() instanceof NDES_StyleAdapter, 10000);
        File result = TestImages.png(new File(a.getCacheDir(), "result.png"), 4, 4, BLUE);
        Map<String, Integer> polls = new ConcurrentHashMap<>();
        Gson gson = new Gson();
        a.NDESDeepArtEffects = client((p, m, args) -> {
            if (m.getName().equals("uploadPost"))
                return gson.fromJson(gson.toJson(args[0]).replace("styleId", "submissionId"), NDES_UploadResponse.class);
            // merge counts the polls for each submission id, starting at 1.
            int n = polls.merge((String) args[0], 1, Integer::sum);
            if (args[0].equals("sepia")) throw new IllegalStateException("service gone");
            // sepia throws on every poll and shift always reports failed; any other id reports
            // processing on its second poll and finished on the others, e.g. the first and the
            // third.
            String status = args[0].equals("shift") ? "failed" : n == 2 ? "processing" : "finished";
            // The first poll of an id points at missing.png, which does not exist, so a finished
            // first poll leads to a failed download.
            File image = n == 1 ? new File(a.getCacheDir(), "missing.png") : result;
            return gson.fromJson("{status:" + status + ",url:'" + image.toURI() + "'}", NDES_Result.class);
        });
        Bitmap before = a.mChangeBitmapFinal;
        // Rows 1, 2 and 0 are shift, sepia and posterize; each wait needs isProcessing false and
        // the progress bar gone before the next tap.
        for (int style : new int[]{1, 2, 0}) {   // failed, the service gone, a download that fails
            row(strip, style).performClick();
            waitFor(() -> !a.isProcessing && a.filterProgressBar.getVisibility() == View.GONE, 10000);
        }
        // None of the three outcomes replaced the picture.
        assertSame(before, a.mChangeBitmapFinal);
        row(strip, 0).performClick();   // processing, then finished
        // The second posterize run polls processing, then finished with the 4x4 file, which
        // replaces the 60x40 picture.
        waitFor(() -> a.mChangeBitmapFinal.getWidth() == 4, 10000);
        Thread.sleep(3000);   // longer than a polling period
        // posterize: one poll for the failed download plus two for this run; shift and sepia: one
        // each, so polling stopped after failed, after the exception and after finished.
        assertEquals(Arrays.asList(3, 1, 1), Arrays.asList(polls.get("posterize"), polls.get("shift"), polls.get("sepia")));
        assertEquals(BLUE, a.mChangeBitmapFinal.getPixel(0, 0));
    }
}
