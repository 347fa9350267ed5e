/*
 * Checks that the ad load is requested when a gallery is shown, how show runs its action with and
 * without an ad, and when the audio receiver takes a paused item. The action only counts its runs.
 * The load counter is static and carries over between galleries and tests, so each check compares
 * it with a value read just before.
 */
package melriren.anime.tattoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * JUnit builds a new test object for each test method, so this count starts at 0 in every
     * test.
     */
    private int runs;
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            runs++;
        }
    };

    /** An interstitial that has an ad to show, in the state a test gives it. */
    static class ShownInterstitial extends NoAdInterstitialHelper {
        @Override
        protected boolean canShow() {
            return true;
        }
    }

    @Test
    public void eachGalleryAsksForTheNextInterstitialOnceItIsShown() {
        for (Class<? extends AndromoActivity> cls : Screens.GALLERIES) {
            // Opening the gallery and then idling runs the posted delayed ad load, which must add
            // exactly one load.
            int loads = AdLoader.interstitial.loads;
            Screens.open(cls);
            Screens.idle();
            assertEquals(cls.getSimpleName(), loads + 1, AdLoader.interstitial.loads);
        }
    }

    @Test
    public void withNoAdShowRunsTheActionOnceAndAsksForTheNextLoad() {
        int loads = AdLoader.interstitial.loads;
        // With no ad, show returns false but still runs the action right away.
        assertFalse(new NoAdInterstitialHelper().show(action));
        assertEquals(1, runs);
        assertTrue(AdLoader.interstitial.loads > loads);
    }

    @Test
    public void aShownAdRunsItsActionWhenItEndsInTheStatesTheHandlersName() {
        ShownInterstitial ad = new ShownInterstitial();
        // Running totals: 1 after the AFTER_SHOW show. In ON_ERROR, handleClosed leaves the count
        // at 1 and handleError brings it to 2. In ON_CLOSE, each show adds exactly one (3, then
        // 4), and the repeated handleClosed adds nothing.
        ad.state = InterstitialState.AFTER_SHOW;
        assertTrue(ad.show(action));
        assertEquals(1, runs);

        ad.state = InterstitialState.ON_ERROR;
        ad.show(action);
        ad.handleClosed();
        assertEquals(1, runs);
        ad.handleError();
        assertEquals(2, runs);

        ad.state = InterstitialState.ON_CLOSE;
        ad.show(action);
        ad.handleError();
        assertEquals(3, runs);
        ad.show(action);
        ad.handleClosed();
        ad.handleClosed();
        assertEquals(4, runs);
    }

    @Test
    public void theAudioReceiverTakesAPausedItemOnlyWhileAResumeIsPending() {
        // The helper is built and discarded; from here on the test drives only
        // InterstitialHelperBase's static fields.
        new NoAdInterstitialHelper();
        AudioItem kept = new AudioItem();
        InterstitialHelperBase.lastItem = kept;
        // The broadcast carries the Paused state by its enum name.
        Intent paused = new Intent("").putExtra("", AudioService.PlaybackState.Paused.name());

        // sendBroadcastSync delivers the broadcast before it returns, so the asserts see the
        // receiver's effect at once. With no resume pending, lastItem stays the same; with one
        // pending, lastItem is replaced and the flag is cleared.
        InterstitialHelperBase.resumePending = false;
        InterstitialHelperBase.broadcastManager.sendBroadcastSync(paused);
        assertSame(kept, InterstitialHelperBase.lastItem);

        InterstitialHelperBase.resumePending = true;
        InterstitialHelperBase.broadcastManager.sendBroadcastSync(paused);
        assertNotSame(kept, InterstitialHelperBase.lastItem);
        assertFalse(InterstitialHelperBase.resumePending);
    }
}
