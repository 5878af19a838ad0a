// Stand-in for the StartApp ad SDK's com.startapp.sdk.adsbase.StartAppAd (not served). Written from its callers.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

/**
 * Ad service stand-in: there is never an ad to show, so showAd shows nothing.
 */
public class StartAppAd {

    public static void showAd(Context context) {
        Log.i("StartAppAd", "no ad");
    }
}
