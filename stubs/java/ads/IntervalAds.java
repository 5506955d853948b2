// Stand-in for the interstitial ad network (its SDK is not in the code): it shows no ad and reports the
// ad closed at once.
package ads;

import android.os.Handler;
import android.os.Looper;

import k5.OnAdClosedCallback;

public final class IntervalAds {
    private IntervalAds() {
    }

    public static void show(OnAdClosedCallback onClosed) {
        new Handler(Looper.getMainLooper()).post(onClosed::onAdClosed);
    }
}
