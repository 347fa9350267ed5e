package melriren.anime.tattoos;

import android.app.WallpaperManager;

public class DeviceCapabilities {
    /**
     * True when this device does not support wallpapers, or does not let this app set one.
     */
    public static boolean isWallpaperDisabled() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
