/*
 * Base for interstitial ad helpers: subclasses report state, availability and load status, and
 * show, handleError and handleClosed read that state to decide when to run the caller's pending
 * action and to ask AdLoader for the next interstitial. The static fields are shared by all
 * helpers, and the first constructor to run registers one audio receiver on the app's local
 * broadcast manager. That receiver records the paused audio item into lastItem when resumePending
 * is set.
 */
package melriren.anime.tattoos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {

    static Context appContext = null;
    static AudioServiceReceiver audioReceiver = null;
    /**
     * When set, the next Paused broadcast stores its item in lastItem and clears this flag.
     */
    static boolean resumePending = false;
    static AudioItem lastItem = null;
    static LocalBroadcastManager broadcastManager = null;
    boolean ready = true;
    /**
     * The caller's action; runPendingAction runs it at most once and then drops it.
     */
    private Runnable pendingAction = null;

    /**
     * The first helper the app creates registers the audio receiver, once for the app.
     */
    protected InterstitialHelperBase() {
        if (audioReceiver == null) {
            appContext = AndromoApplication.getInstance();
            broadcastManager = LocalBroadcastManager.getInstance(appContext);
            audioReceiver = new AudioServiceReceiver();
            broadcastManager.registerReceiver(audioReceiver, new IntentFilter(""));
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String state = intent.getStringExtra("");
                // valueOf throws if the state extra is missing or names no PlaybackState value.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Paused: {
                        if (resumePending) {
                            lastItem = intent.getParcelableExtra("");
                            resumePending = false;
                        }
                        break;
                    }
                    default: {
                    }
                }
            }
        }
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract int getState();

    protected abstract boolean isAvailable();

    protected abstract boolean isAvailableFor(Activity activity);

    protected abstract boolean isLoaded();

    protected abstract boolean canShow();

    /**
     * Stores the action. In BEFORE_SHOW it runs at once and a new load is requested. If canShow
     * fails or the state is AFTER_SHOW, any action still pending runs and another load is
     * requested. Otherwise the action waits for handleClosed or handleError. Returns canShow's
     * result.
     */
    final public boolean show(Runnable action) {
        pendingAction = action;
        if (getState() == InterstitialState.BEFORE_SHOW) {
            runPendingAction();
            AdLoader.loadInterstitial();
        }
        boolean result = canShow();
        if (!result || (getState() == InterstitialState.AFTER_SHOW)) {
            runPendingAction();
            AdLoader.loadInterstitial();
        }
        return result;
    }

    protected abstract void load();

    /**
     * Runs the pending action only in ON_ERROR or ON_CLOSE, but always requests the next
     * interstitial.
     */
    final protected void handleError() {
        if ((getState() == InterstitialState.ON_ERROR) || (getState() == InterstitialState.ON_CLOSE)) {
            runPendingAction();
        }
        AdLoader.loadInterstitial();
    }

    protected void onClosed() {

    }

    /**
     * Runs the pending action only in ON_CLOSE, then requests the next interstitial.
     */
    final protected void handleClosed() {
        if (getState() == InterstitialState.ON_CLOSE) {
            runPendingAction();
        }
        AdLoader.loadInterstitial();
    }
}
