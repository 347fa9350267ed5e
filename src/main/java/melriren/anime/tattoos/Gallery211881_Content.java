package melriren.anime.tattoos;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import melriren.anime.tattoos.ads.AdPlacement;

/**
 * Pages through the photos listed in Gallery211881_photo_files and offers a caption toggle,
 * sharing and setting the photo as wallpaper.
 */
public class Gallery211881_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();
    int lastPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    // WASPC stands for Write Access Storage Permission Check
    private final int WASPC = 2;
    private boolean restoreIndexFromIntent = true;
    /**
     * Fixed when the activity is built; when false the wallpaper menu items are hidden and both
     * wallpaper methods return at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a direct setStream call and cleared on IOException, so the receiver
     * shows its success toast only for a change this activity started, not for any other wallpaper
     * change.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsDefault and is replaced by the saved "CaptionState" value after a
     * restore.
     */
    private boolean captionsVisible = captionsDefault;
    private ContentPrefs contentPrefs = null;
    /**
     * Always set to WASPC before a request, so the result arrives with the code that
     * onRequestPermissionsResult checks.
     */
    private int permissionRequestCode;

    private Uri exportPhotoToPictures(int position, boolean wallpaperMode) {

        String assetName = getPhotoPath(position);
        Uri ret = null;

        // Check I got an asset reference for input
        if (assetName != "") {

            // Check the Uri of the asset passed is something sane
            Uri assetUri = Uri.parse(assetName);
            if (assetUri != null) {

                String path = assetUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "cat.png" gives ".png".
                String fileName, extension = path.substring(path.lastIndexOf("."));
                // In wallpaper mode the base name is fixed, so repeated exports become
                // wallpaper.png, wallpaper1.png and so on rather than overwriting each other.
                if (wallpaperMode) {
                    if (path != null && !"".equals(path)) {
                        fileName = "wallpaper";
                        extension = path.substring(path.lastIndexOf("."));
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    // Simply set the file name to "image" if nothing is determined above
                    if (path == null || "".equals(path)) {
                        fileName = "image";
                        extension = ".jpg";
                    } else {
                        fileName = path;
                    }
                }

                // Set up the destination folder and ensure it exists
                File exportFolder;
                Uri newWallpaperUri = null;
                // getExternalStoragePublicDirectory exists only from API 8; the branch below
                // builds the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anime Tattoo");
                } else {
                    exportFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Tattoo");
                }
                if (!exportFolder.exists()) {
                    exportFolder.mkdirs();
                }

                String containingPath = exportFolder.getAbsolutePath();
                String newUriName = null;
                if (containingPath != null) {
                    newUriName = uniqueFileUri(containingPath, fileName, extension);
                }
                if (newUriName != null) {
                    newWallpaperUri = Uri.parse(newUriName);
                }

                if (newWallpaperUri != null) {

                    File wallpaperFile = new File(newWallpaperUri.getPath());
                    if (wallpaperFile != null) {
                        try {
                            // openFd only works for assets stored uncompressed in the package; for
                            // a compressed asset it throws an IOException. On any failure the
                            // partial file is removed and the failure shown, and the target Uri is
                            // still returned either way.
                            copyAsset(getResources().getAssets().openFd(assetName), wallpaperFile);

                            // Tell the media scanner about the new file so that it is
                            // immediately available to the user.
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newWallpaperUri);
                            sendBroadcast(scanIntent);

                        } catch (IOException e) {
                            e.printStackTrace();
                            wallpaperFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                ret = newWallpaperUri;
            }
        }

        return ret;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file path and returns its content
     * Uri. If there is no row and the file exists, inserts a row holding only the path; returns
     * null when the file does not exist.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String imagePath = imageFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.Media._ID}, Images.Media.DATA + "=? ", new String[]{imagePath}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(Images.Media.DATA, imagePath);
                    return context.getContentResolver()
                            .insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                return null;
            }
            // When several rows share the path, the first one returned is used.
            int imageId = cursor.getInt(cursor
                    .getColumnIndex(Images.Media._ID));
            Uri uri = Uri
                    .withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(imageId));
            return uri;
        }
    }

    private static String uniqueFileUri(String parent,
                                        String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(parent, fileName);
        int count = 0;
        while (file.exists()) {
            count++;
            fileName = baseName + count + extension;
            // Recreate the File object with the new name
            file = new File(parent, fileName);
        }

        return "file://" + parent + File.separator + fileName;
    }

    // Checks the storage write access permission and calls the wallpaper setting method if
    // permission is there already, otherwise causes a permission request dialog to popup, if the
    // device is running Android 6.0 or newer.
    private void checkPermissionAndSetWallpaper() {
        // Retrieve the default permission request code first
        permissionRequestCode = WASPC;

        // Check if we have the permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // we do not have the permission, lets see if the OS
            // recommends we explain why it is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale dialog issues the request only on the positive button; the
                // negative button just closes it.
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery211881_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
            } else {
                // no explanation needed, we can request the permission

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WASPC);
            }
        } else {
            // Permission is already held, so the wallpaper is set for the page now showing.
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0..getCount()-1 are ignored. instantiateItem returns the existing fragment
     * for the position or creates one, and records it in the weak map.
     */
    private void updateFragment(int position, boolean visibility, boolean animate) {
        if (position < 0 || position >= pagerAdapter.getCount()) {
            return;
        }

        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
        if (fragment != null) {
            fragment.setCaptionsVisible(visibility, animate);
        }
    }

    /**
     * Streams the descriptor's bytes into outputFile through an 8 KB buffer. Both streams are
     * closed in finally, and any IOException is logged and rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor afd, File outputFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            byte[] buf = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            int len = 0;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create()
                .show();
    }

    /**
     * Copies the asset into internal storage under a millisecond timestamp name that keeps the
     * asset's extension, e.g. "<millis>.jpg", and wraps it in a content Uri. Returns null when
     * sharing is off, the position has no asset, or any step throws.
     */
    private Intent createShareIntent(int viewerPosition) {
        if (shareEnabled) {

            // Set up the base intent
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // Copy the selected image into the app's storage so that it can be
            // shared through the FileProvider.
            String assetName = getPhotoPath(viewerPosition);
            if (assetName != "") {
                String extension = assetName.substring(assetName.lastIndexOf("."));
                String timeBasedName = "" + System.currentTimeMillis() + extension;
                File copyFile = new File(getFilesDir(), timeBasedName);
                try (InputStream inputStream = getAssets().open(assetName);
                        FileOutputStream outStream = new FileOutputStream(copyFile)) {
                    int size = 0;
                    byte[] buffer = new byte[1024];
                    while ((size = inputStream.read(buffer, 0, buffer.length)) > 0) {
                        outStream.write(buffer, 0, size);
                    }

                    // Get the sharing Uri through the FileProvider wrapper,
                    // using the provider defined in the manifest
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", copyFile);
                    // Lets the app picked in the chooser open the content Uri without holding a
                    // storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Returns null whenever createShareIntent does, so callers must check before starting it.
     */
    private Intent createShareChooser(int viewerPosition) {
        if (shareEnabled) {

            Intent shareIntent = createShareIntent(viewerPosition);
            if (shareIntent != null) {
                Intent chooser = Intent.createChooser(shareIntent, getString(R
                        .string.share_using));
                return chooser;
            }
        }

        return null;
    }

    /**
     * Builds the asset path for a gallery position. Example: entry "x.jpg" gives
     * "Gallery211881/gallery_3/x.jpg". Returns "" for a position out of range or a blank entry,
     * and callers test for "" before using it.
     */
    private String getPhotoPath(int position) {
        String fileName = "";

        // Retrieve the photo information
        String[] photoFiles = getResources().getStringArray(R.array.Gallery211881_photo_files);
        // This prefix must match the one in PhotoPagerAdapter.getItem, or sharing and wallpaper
        // would read a different file than the one shown.
        final String assetFolder = "Gallery211881/gallery_3/";
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            fileName = assetFolder + photoFiles[position];
        }
        return fileName;
    }

    /**
     * Sets the wallpaper directly from the asset stream on API levels before Gingerbread or when
     * the fallback helper prefers it; otherwise hands the image to a "Set as" chooser. Does
     * nothing when wallpaper support is off.
     */
    private void setWallpaper(int position) {

        // Prevent using this method if wallpaper functionality is disabled at configuration
        if (!wallpaperEnabled) {
            return;
        }

        // If the OS API is older than Gingerbread (2.3) or the fallback helper asks for it,
        // set the wallpaper directly from the asset stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ||
                !WallpaperFallbackHelper.prefersChooser()) {

            // Get the resource stream for the image at this position.
            String assetName = getPhotoPath(position);
            if (assetName != "") {
                try {
                    // Set before setStream so a wallpaper-changed broadcast that arrives during
                    // the call still finds the flag set.
                    wallpaperPending = true;
                    try (InputStream inputStream = getResources().getAssets().open(assetName)) {
                        WallpaperManager wallpaperManager = WallpaperManager
                                .getInstance(this);
                        wallpaperManager.setStream(inputStream);
                    }
                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast toast = Toast.makeText(this,
                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else {
            // Use the modern way of setting the wallpaper.
            setAsWallpaper(position);
        }
    }

    // Hands the exported image to a "Set as" chooser through its media content Uri.
    private void setAsWallpaper(int position) {

        // Prevent continuing if wallpaper functionality is disabled at configuration
        if (!wallpaperEnabled) {
            return;
        }

        // Check I got an asset reference for input
        String assetName = getPhotoPath(position);
        if (assetName != "") {

            // Export the source asset from within the package as a physical file,
            // so that the media scanner service can add it in the media database
            // and make it referenceable through a content Uri.
            Uri exportedWallpaperUri = exportPhotoToPictures(position, wallpaperEnabled);

            // Get the Uri for the file in the media database, inserting the entry if needed
            Uri mediaUri = findOrInsertMediaUri(this, new File(exportedWallpaperUri.getPath()));
            // Null means the exported file could not be found or registered; nothing is shown
            // then.
            if (mediaUri != null) {

                // Prepare the ACTION_ATTACH_DATA intent
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Prepare to call startActivity and detect failure
                Intent choicePickerIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                choicePickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();

                // If no activity can take the chooser, the fallback helper wins; only without one
                // is the wallpaper set directly, the same way as in setWallpaper.
                try {
                    startActivity(choicePickerIntent);
                    return;
                } catch (ActivityNotFoundException e) {
                    if (WallpaperFallbackHelper.hasFallback()) {
                        WallpaperFallbackHelper.showFallback(this);
                        return;
                    }

                    // No activity can handle the chooser, so set the wallpaper
                    // directly from the asset stream.
                    try {
                        if (assetName != "") {
                            try {
                                wallpaperPending = true;
                                try (InputStream inputStream = getResources().getAssets().open(assetName)) {
                                    WallpaperManager wallpaperManager = WallpaperManager
                                            .getInstance(this);
                                    wallpaperManager.setStream(inputStream);
                                }
                                getActivityTitleForAnalytics();

                            } catch (IOException ioException) {
                                wallpaperPending = false;
                                Toast toast = Toast.makeText(this,
                                        R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    } catch (NullPointerException nullPointerException) {
                        // Nothing left to fall back to
                    }
                }
            }
        }
    }

    /**
     * Applies the current caption state to page i and the one after it. updateFragment ignores
     * positions out of range, so i + 1 past the last page is harmless.
     */
    @Override
    public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
        updateFragment(i, captionsVisible, false);
        updateFragment(i + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int i) {
        // Then reapplies caption state to the page at i.
        viewPager.currentView = null;
        updateFragment(i, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Returns the title for this Activity instance that can be used when
     * tracking its view events.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery211881_activity_title);
    }

    /**
     * Returns the type for this Activity instance that can be used when
     * tracking its view events.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the unpinned detail override styles returned by the base class
     * to their pinned counterparts.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();

        // Use the pinned variant when there is a background image
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }

        // No image behaves the same
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        // If neither, then return the base class style as is
        return detailOverridesResId;
    }

    /**
     * Marks this activity as a detail activity.
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Enables the Toolbar for this activity.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Indicates if this content Activity will rely on its parent from within
     * the currently selected collection in order to finish itself when the user
     * presses the UP button.
     */
    @Override
    protected boolean isParentReachable() {
        // Relevant parent is reachable only if we have the Material UI
        // in the current collection
        return themeChecker.isParentReachable(this, "material");
    }

    /**
     * Returns the class names of the parent activities, read from the
     * activity_000_classes array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        // Guards against a pager with no current item before any position-based work.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Group ids must match those used in onCreateContextMenu: 1 sets the wallpaper, 3 shares,
        // and 2 is consumed with no action.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkPermissionAndSetWallpaper();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareChooser = createShareChooser(position);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery211881_activity_title);

        captionsVisible = captionsDefault;
        if (savedInstanceState != null) {
            // "CaptionState" must match the key written in onSaveInstanceState; a missing value
            // falls back to visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        contentPrefs = ContentPrefs.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or the unregister throws.
        registerReceiver(wallpaperReceiver, filter);

        // Instantiate the photo view components
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Set the 16dp horizontal margin between images
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Select the image that came from the Intent
        if (restoreIndexFromIntent) {
            // "index_position" selects the starting photo; a missing extra or -1 leaves the pager
            // on its first page.
            final Bundle data = getIntent().getExtras();
            int index = -1;
            if (data != null) {
                index = data.getInt("index_position", -1);
            }
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        // When adding ads to this or a derived activity an ID must be set appropriately for that screen
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions menu item exists only when captions are on by default.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code with id R.id.share, which onOptionsItemSelected
            // handles.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the content ad again when delayed ad loading is triggered.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggle the caption visibility state
                captionsVisible = !captionsVisible;

                // Update all fragments that did get instantiated to have captions
                // either visible or not, depending on the toggle state.
                int currentPosition = viewPager.getCurrentItem();
                updateFragment(currentPosition, captionsVisible, true);
                for (int pos = 0; pos < pagerAdapter.getCount(); pos++) {
                    Fragment cached = null;
                    WeakReference<Fragment> weakRef = pagerAdapter.fragments.get(pos);
                    if (weakRef != null) {
                        cached = weakRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (pos != currentPosition && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;

            case R.id.share:
                // Share toolbar button item
                Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;

            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // WASPC stands for Write Access Storage Permission Check
        if (requestCode == WASPC) {
            // grantResults can be empty when the request is interrupted; the wallpaper is set only
            // on an explicit grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the same key as onCreate, before the base class restores the views.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Receives every wallpaper change broadcast, but toasts only while wallpaperPending is set and
     * then clears it, so one success toast per direct set.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Keeps a weak reference per position so the activity can reach live fragments without keeping
     * destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakRef = fragments.get(position);
            if (weakRef != null) {
                // The key stays in the map; its reference just returns null from now on.
                weakRef.clear();
            }
        }

        @Override
        public int getCount() {
            Resources resources = getResources();
            // Reads the array on each call, so the count always matches the photo_files resource.
            return resources.getStringArray(R.array.Gallery211881_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery211881_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery211881_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery211881_photo_captions);

                // Titles and captions are read at the same index as files, so both arrays must be
                // at least as long as photo_files.
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String assetFolder = "Gallery211881/gallery_3/";
                    String fullPath = assetFolder + photoFiles[position];
                    fragment = PhotoViewerFragment.newInstance(fullPath, photoTitles[position],
                            photoCaptions[position], captionsVisible, contentPrefs);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object o = super.instantiateItem(container, position);
            if (o != null) {
                // Keep an 1:1 mapping between positions and weak fragment
                // references
                PhotoViewerFragment photoViewer = (PhotoViewerFragment) o;
                // Any previous reference for this position is cleared before it is replaced,
                // keeping one entry per position.
                WeakReference<Fragment> weakRef = fragments.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(photoViewer));
            }
            return o;
        }
    }
}
