package melriren.anime.tattoos;

import android.app.Activity;
import android.widget.LinearLayout;

import melriren.anime.tattoos.ads.AdPlacement;

/**
 * Stand-in for the ad network, which is not served here. It never has an ad: a banner load
 * leaves its layout empty, and interstitial loads go to NoAdInterstitialHelper.
 */
public class AdLoader {
    static final NoAdInterstitialHelper interstitial = new NoAdInterstitialHelper();

    public static void loadAd(Activity activity, LinearLayout layout, AdPlacement placement) {
    }

    public static void loadInterstitial() {
        interstitial.load();
    }
}
