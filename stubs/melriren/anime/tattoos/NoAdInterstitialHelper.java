package melriren.anime.tattoos;

import android.app.Activity;

/**
 * Stand-in for the ad network's interstitial, which is not served here: it never has an ad
 * loaded, so every show runs its action at once. It counts the loads it is asked for.
 */
public class NoAdInterstitialHelper extends InterstitialHelperBase {
    int state = InterstitialState.BEFORE_SHOW;
    int loads = 0;

    @Override
    protected int getState() {
        return state;
    }

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean isAvailableFor(Activity activity) {
        return false;
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected boolean canShow() {
        return false;
    }

    @Override
    protected void load() {
        loads++;
    }
}
