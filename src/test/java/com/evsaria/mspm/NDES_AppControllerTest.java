/*
 * Checks that starting the app under Robolectric fetches ad ids over HTTP and stores them in the
 * default shared preferences, and that a failed fetch leaves earlier values in place. The success
 * test polls the preferences until the last key appears, then compares each pair in KEYS with the
 * first object of the JSON array in stubs/server/ads.json. The Unreachable application seeds every
 * preference, routes plain HTTP through a proxy on a port with no listener and turns on Volley
 * debug logging, all before calling super.onCreate. tearDown undoes those JVM-wide settings.
 */
package com.evsaria.mspm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.VolleyLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: NDES_AppController fetches the ad ids from the stand-in ad-config server
 * (stubs/server/NDES_AdConfigServer.java on 127.0.0.1:8087, started by .ci/run).
 */
@RunWith(RobolectricTestRunner.class)
public class NDES_AppControllerTest {
    // preference name -> key in the server's JSON, as NDES_AppController writes them
    static final String[][] KEYS = {{"appid", "ggl_app_id"}, {"banner", "ggl_banner_id"},
            {"interstitial", "ggl_interstitial_id"}, {"interstitial_video", "ggl_interstitial_video"},
            {"reward_id", "ggl_reward_id"}, {"native_id", "ggl_native_id"}, {"fb_banner", "fb_banner_id"},
            {"fb_interstitial", "fb_interstitial_id"}, {"fb_native", "fb_native_id"}, {"startapp_id", "startapp_id"}};

    /** An app whose ids from an earlier run are saved, and whose server cannot be reached. */
    public static class Unreachable extends NDES_AppController {
        @Override
        public void onCreate() {
            // commit writes synchronously, so the seeded values exist before super.onCreate starts
            // the fetch; each value is "earlier " plus the preference name, e.g. "earlier banner".
            SharedPreferences.Editor earlier = PreferenceManager.getDefaultSharedPreferences(this).edit();
            for (String[] k : KEYS) earlier.putString(k[0], "earlier " + k[0]);
            earlier.commit();
            // every HTTP connection goes through a proxy on a closed port
            System.setProperty("http.proxyHost", "127.0.0.1");
            // closedPort returns a port that was free a moment ago and has no listener, so
            // connections to this proxy are refused.
            System.setProperty("http.proxyPort", String.valueOf(closedPort()));
            System.setProperty("http.nonProxyHosts", "");
            // Set before the app starts its request; errorLogged then looks for a Volley-tagged
            // message containing onErrorResponse.
            VolleyLog.DEBUG = true;
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        // System properties and the static debug flag outlive a single test in the JVM, so a later
        // test would otherwise still send its requests to the dead proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        VolleyLog.DEBUG = false;
    }

    @Test
    public void startFillsAdIdsFromServer() throws Exception {
        // Robolectric has already created and started the application named in the manifest before
        // the test body runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NDES_AppController);
        // Up to 200 rounds of a 50 ms sleep plus a main-looper idle, about 10 s, waiting for
        // startapp_id, the last entry in KEYS.
        for (int i = 0; i < 200 && prefs().getString("startapp_id", null) == null; i++) idle();

        // The file is decoded as UTF-8 and holds a JSON array; only its first object is compared.
        JSONObject ads = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/ads.json")), "UTF-8")).getJSONObject(0);
        // The preference name is the assertion message, so a failure names the key that differs.
        for (String[] k : KEYS) assertEquals(k[0], ads.getString(k[1]), prefs().getString(k[0], null));
    }

    @Test
    @Config(application = Unreachable.class)
    public void failedFetchKeepsEarlierIds() throws Exception {
        // the app's error listener logs the failure
        for (int i = 0; i < 200 && !errorLogged(); i++) idle();
        // The loop ends at the first logged error or after about 10 s; this assertion fails if
        // none came.
        assertTrue(errorLogged());

        // Every seeded value must survive the failed request unchanged.
        for (String[] k : KEYS) assertEquals("earlier " + k[0], prefs().getString(k[0], null));
    }

    static SharedPreferences prefs() {
        // The running application's default preferences, the same file that NDES_AppController and
        // Unreachable write.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() throws InterruptedException {
        // The sleep gives network threads time to finish; idle then runs the work posted to the
        // main thread, where Volley delivers its listeners.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean errorLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Volley"))
            if (item.msg.contains("onErrorResponse")) return true;
        return false;
    }

    static int closedPort() {
        // Port 0 makes the OS pick any free port; try-with-resources closes the socket before the
        // value is used, leaving the port without a listener.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
