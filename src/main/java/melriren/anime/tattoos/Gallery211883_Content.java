/*
 * Full-screen pager activity that shows one photo per entry of the Gallery211883 file array, read
 * from the gallery_5 asset folder, with each page a PhotoViewerFragment built from the files,
 * titles and captions arrays at the same index. A single captionState flag, restored from the
 * saved bundle, is handed to new fragments and pushed to live ones on scroll, on page selection
 * and on the captions menu toggle. The options and context menus lead either to
 * setWallpaperWithPermission, which checks storage permission under request code 2 before calling
 * setWallpaper, or to createShareChooser, which copies the asset into app storage and shares it
 * through a file provider. The wallpaper receiver is registered in onCreate and unregistered in
 * onDestroy, and it shows a success toast only while wallpaperPending is set.
 */
package melriren.anime.tattoos;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.provider.MediaStore;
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

public class Gallery211883_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance and used only by isParentReachable to decide whether the parent
     * screen can be reached.
     */
    private static AndromoActivity.ThemeChecker parentHelper = new AndromoActivity.ThemeChecker();

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 by setWallpaperWithPermission so the rationale dialog's callback requests
     * permission under the same code that onRequestPermissionsResult checks.
     */
    private int requestCode;
    int pendingIndex = -1;
    /**
     * When true, onCreate opens the pager at the index_position intent extra.
     */
    private boolean restorePosition = true;
    /**
     * Fixed per instance from the device capability; when false the wallpaper menu entries are
     * removed and setWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver
     * once it has toasted, so a wallpaper change the activity did not start shows no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility applied to every page; starts from captionsEnabled and is saved and
     * restored under the key CaptionState.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Assigned in onCreate before the adapter exists, because getItem passes it to every new
     * fragment.
     */
    private ContentPrefs preferences = null;

    /**
     * Copies the asset at position into the public Pictures/Anime Tattoo folder under a unique name
     * and asks the media scanner to index it. Returns null when the index has no photo. Wallpaper
     * exports are named "wallpaper" with the source extension; shares keep the asset's name.
     */
    private Uri exportPhoto(int position, boolean forWallpaper) {
        File file;
        Uri uri;
        String photoPath = getPhotoPath(position);
        if (photoPath == "") {
            return null;
        }
        Uri photoUri = Uri.parse(photoPath);
        if (photoUri == null) {
            return null;
        }
        String lastPathSegment = photoUri.getLastPathSegment();
        // The extension keeps its leading dot, so "a.jpg" gives ".jpg".
        String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        if (forWallpaper) {
            if (lastPathSegment == null || "".equals(lastPathSegment)) {
                lastPathSegment = "wallpaper";
                extension = ".jpg";
            } else {
                extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                lastPathSegment = "wallpaper";
            }
        } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
            lastPathSegment = "image";
            extension = ".jpg";
        }
        // From Froyo on, the platform's public Pictures directory is used; older releases build
        // the same Pictures path by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anime Tattoo");
        } else {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Tattoo");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        String absolutePath = file.getAbsolutePath();
        String uniqueFileName = absolutePath != null ? uniqueFileName(absolutePath, lastPathSegment, extension) : null;
        if (uniqueFileName != null && (uri = Uri.parse(uniqueFileName)) != null) {
            file = new File(uri.getPath());
        } else {
            file = null;
            uri = null;
        }
        if (file != null) {
            try {
                // openFd needs the asset stored uncompressed in the package; otherwise it throws
                // IOException, which is caught below.
                copyAsset(getResources().getAssets().openFd(photoPath), file);
                // Asks the media scanner to index the new file; getMediaUri inserts a row itself
                // if no matching row is found.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        // The URI is returned even when the copy throws, after any partial file is removed, so the
        // file behind it may not exist; getMediaUri checks for that.
        return uri;
    }

    /**
     * Finds the MediaStore image row whose _data column equals the file's absolute path and
     * returns its content URI; for example, id 42 gives the external images URI with "/42"
     * appended. With no row, it returns null if the file is missing, or else inserts a row holding
     * only the path and returns the URI from that insert. Try-with-resources closes the cursor on
     * every path.
     */
    private static Uri getMediaUri(Context context, File file) {
        int id;
        String absolutePath = file.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            } else if (!file.exists()) {
                return null;
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
    }

    private static String uniqueFileName(String dir, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(dir, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(dir, fileName);
        }
        return "file://" + dir + File.separator + fileName;
    }

    /**
     * If write-storage permission is already held, sets the wallpaper for the current page at
     * once. Otherwise it requests the permission, first through a rationale dialog when the
     * platform says one is due, and on a grant onRequestPermissionsResult calls setWallpaper.
     */
    private void setWallpaperWithPermission() {
        this.requestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any other button drops the request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery211883_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery211883_Content.this.requestCode);
                        }
                    }
                });
            } else {
                // Uses the literal 2, the same value stored in requestCode and checked in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Out-of-range indices are ignored, so callers may pass position + 1 on the last page.
     * instantiateItem returns the existing fragment or creates one.
     */
    private void updateFragment(int position, boolean visible, boolean animate) {
        // instantiateItem may build a new fragment, so the index is bounds-checked against
        // getCount first.
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks. Both streams are closed in finally, and an
     * IOException from the copy or from closing is logged and rethrown, so exportPhoto can delete
     * the partial file.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream bufferedInputStream = null;
        OutputStream bufferedOutputStream = null;
        try {
            byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        // OK and Cancel share one listener, which tells them apart by its which argument.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * Copies the asset into app-private storage under the current time in milliseconds plus the
     * asset's extension, then builds a SEND intent whose stream is a content URI for that copy.
     * Returns null when sharing is off, when the position has no photo, or when any step throws.
     */
    private Intent createShareIntent(int position) {
        if (this.shareEnabled) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                File file = new File(getFilesDir(), System.currentTimeMillis() + extension);
                try (InputStream input = getAssets().open(photoPath);
                        FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // read returns -1 at end of stream, and the <= 0 test stops the loop on
                        // that value.
                        int read = input.read(buffer, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    // Lets the receiving app read the provider URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The URI uses the package name plus ".provider" as its authority, so the
                    // receiver reads the copy through a content URI and not through a file path.
                    intent.putExtra("android.intent.extra.STREAM", FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file));
                    return intent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using, or returns null when there is
     * nothing to share.
     */
    private Intent createShareChooser(int position) {
        if (this.shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Builds one PhotoViewerFragment per file-array entry. It keeps weak references to live
     * fragments by position, so the captions toggle can reach off-screen pages without holding
     * them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; an entry can outlive its fragment, so get() on it may return
         * null.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference once the page is destroyed, so the captions loop skips it.
            WeakReference<Fragment> weakReference = this.fragments.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // Re-reads the array on each call; the page count is the number of file entries.
            return Gallery211883_Content.this.getResources().getStringArray(R.array.Gallery211883_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery211883_Content.this.getResources();
            if (resources == null) {
                return null;
            }
            String[] files = resources.getStringArray(R.array.Gallery211883_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery211883_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery211883_photo_captions);
            if (files == null || titles == null || captions == null) {
                return null;
            }
            // The same position indexes files, titles and captions, so the titles and captions
            // arrays must be at least as long as the files array. New pages take the current
            // captionState, which keeps them in step with the toggle.
            return PhotoViewerFragment.newInstance("Gallery211883/gallery_5/" + files[position], titles[position], captions[position], Gallery211883_Content.this.captionState, Gallery211883_Content.this.preferences);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base adapter returns the fragment it already holds for this position or creates
            // one through getItem; either way the map is pointed at it.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragments.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }
    }

    /**
     * Reacts to WALLPAPER_CHANGED but toasts only when this activity started the change, then
     * clears the flag so later changes stay silent.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery211883_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery211883_Content.this.wallpaperPending = false;
            }
        }
    }

    private String getPhotoPath(int position) {
        String[] stringArray = getResources().getStringArray(R.array.Gallery211883_photo_files);
        // Prefixes the entry with the gallery asset folder, so entry "a.jpg" gives
        // "Gallery211883/gallery_5/a.jpg"; an out-of-range position gives an empty string, which
        // callers test before opening anything.
        return (position < 0 || position >= stringArray.length || stringArray[position] == "") ? "" : "Gallery211883/gallery_5/" + stringArray[position];
    }

    /**
     * Before Gingerbread, unless the fallback helper prefers a chooser, it writes the asset
     * straight to WallpaperManager. Otherwise it exports the asset to Pictures, resolves a
     * MediaStore URI and offers an ATTACH_DATA "set as" chooser so another app applies it. If no
     * activity can take the chooser, it shows the helper's fallback when one exists, and if not,
     * it writes the asset directly.
     */
    private void setWallpaper(int position) {
        if (this.wallpaperEnabled) {
            String photoPath;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallbackHelper.prefersChooser()) {
                photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before the write, so the WALLPAPER_CHANGED broadcast that follows
                        // finds it and shows the success toast.
                        this.wallpaperPending = true;
                        try (InputStream input = getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(input);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is true on this branch, so the export is named "wallpaper"
                    // with the source extension.
                    Uri exportedUri = exportPhoto(position, this.wallpaperEnabled);
                    Uri mediaUri = getMediaUri(this, new File(exportedUri.getPath()));
                    if (mediaUri != null) {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(mediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the chosen app read and write the image through the MediaStore URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser runs in a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // Reached when no installed activity handles the chooser.
                            if (WallpaperFallbackHelper.hasFallback()) {
                                WallpaperFallbackHelper.showFallback(this);
                            } else {
                                try {
                                    String fallbackPath = getPhotoPath(position);
                                    if (fallbackPath != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            try (InputStream input = getResources().getAssets().open(fallbackPath)) {
                                                WallpaperManager.getInstance(this).setStream(input);
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioError) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragment(position, this.captionState, false);
        updateFragment(position + 1, this.captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.currentView = null;
        updateFragment(position, this.captionState, false);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart and returns any other style
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery211883_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery211883_activity_title);
        // A saved bundle wins (defaulting to true if the key is absent); a fresh start uses
        // captionsEnabled.
        this.captionState = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.preferences = ContentPrefs.getInstance(this);
        // Paired with the unregister in onDestroy; without it the receiver would leak.
        registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        // Created after captionState and preferences are set, because getItem reads both.
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // A 16 dp margin in pixels; for example, 32 px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.restorePosition) {
            int i;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no start index, and the pager then stays at its first page.
                i = extras.getInt("index_position", -1);
            } else {
                i = -1;
            }
            if (i != -1) {
                // Jumps without animation, so no scroll callbacks run for the pages in between.
                this.pager.setCurrentItem(i, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // The group ids 1 (wallpaper) and 3 (share) are what onContextItemSelected switches
            // on; every item id is 0.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        // A pager index of -1 is passed to the base class unhandled.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    setWallpaperWithPermission();
                }
                return true;
            // Group 2 is consumed without any action.
            case 2:
                return true;
            case 3:
                if (this.shareEnabled) {
                    Intent shareChooser = createShareChooser(currentItem);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Share is added in code, not by the inflated menu, so it appears only while
            // shareEnabled is true.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // Keeps share on the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page animates the change. Other live pages found through the
                // adapter's weak references switch without animation, and pages not yet built pick
                // the state up in getItem.
                this.captionState = !this.captionState;
                int currentItem = this.pager.getCurrentItem();
                updateFragment(currentItem, this.captionState, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // No entry, or a cleared reference, gives null and the position is skipped.
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragments.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionsVisible(this.captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Read back by onCreate and onRestoreInstanceState under the same key.
            bundle.putBoolean("CaptionState", this.captionState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Defaults to true when the key is missing.
            this.captionState = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 is handled here; a denial or an empty result, as when the request is
        // cancelled, does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(this.pager.getCurrentItem());
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad into the same layout and placement as onCreate.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }
}
