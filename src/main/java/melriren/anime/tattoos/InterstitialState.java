package melriren.anime.tattoos;

/**
 * The states an interstitial reports through InterstitialHelperBase.getState().
 */
public final class InterstitialState {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_ERROR = 2;
    public static final int ON_CLOSE = 3;
}
