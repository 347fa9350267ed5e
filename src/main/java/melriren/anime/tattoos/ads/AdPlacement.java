package melriren.anime.tattoos.ads;

/**
 * Where on a screen an ad is placed.
 */
public enum AdPlacement {
    CONTENT
}
