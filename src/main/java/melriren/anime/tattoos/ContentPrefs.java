package melriren.anime.tattoos;

import android.content.Context;

/**
 * The app's one set of content preferences, handed to every photo page.
 */
public class ContentPrefs {
    private static ContentPrefs instance;

    public static synchronized ContentPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ContentPrefs();
        }
        return instance;
    }
}
