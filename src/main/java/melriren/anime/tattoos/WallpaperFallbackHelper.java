package melriren.anime.tattoos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Chooses how a photo becomes the wallpaper: through an app that takes ACTION_ATTACH_DATA, or
 * through the system's wallpaper picker as the fallback.
 */
public class WallpaperFallbackHelper {
    private static PackageManager packageManager() {
        return AndromoApplication.getInstance().getPackageManager();
    }

    public static boolean prefersChooser() {
        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return !packageManager().queryIntentActivities(attach, 0).isEmpty();
    }

    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
