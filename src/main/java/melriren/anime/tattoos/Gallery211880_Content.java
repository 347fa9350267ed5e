/*
 * Shows the app's bundled asset photos as a swipeable pager, with one viewer fragment for each
 * entry of a string-array resource, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. The pager adapter builds the fragments and keeps a weak reference per
 * position, so a caption toggle can reach pages that already exist; page-change callbacks reapply
 * the shared captionsShown flag to pages as they come into view. Sharing copies the asset into
 * private storage and passes a provider Uri to a chooser. Setting wallpaper first checks the
 * external-storage write permission, then either streams the asset to WallpaperManager or exports
 * it to the public Pictures folder, registers it with MediaStore and opens an attach-data chooser.
 * A receiver registered in onCreate and unregistered in onDestroy shows a success toast for a
 * wallpaper change this activity started directly.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import melriren.anime.tattoos.ads.AdPlacement;

public class Gallery211880_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static helper shared by every instance of this activity; in this class it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.ThemeChecker activityHelper = new AndromoActivity.ThemeChecker();
    /**
     * Created in onCreate. Its fragmentCache is also read by onOptionsItemSelected when captions
     * are toggled.
     */
    PhotoPagerAdapter pagerAdapter;
    /**
     * Built once in the constructor, so onCreate registers and onDestroy unregisters the same
     * receiver object.
     */
    private final BroadcastReceiver wallpaperReceiver;
    PhotoViewPager viewPager;
    /**
     * Caption visibility applied to every page. It is saved under "CaptionState" and read back in
     * onCreate and onRestoreInstanceState.
     */
    private boolean captionsShown;
    private ContentPrefs contentPrefs;
    /**
     * Besides being the starting caption state, it decides whether the captions menu item is kept
     * at all.
     */
    private boolean defaultCaptionState;
    int initialPosition;
    /**
     * Set to 2 before each permission request; the rationale dialog's listener reads it, and
     * onRequestPermissionsResult compares against the same value.
     */
    private int permissionRequestCode;
    private boolean shareEnabled;
    private boolean useIntentIndex;
    private boolean wallpaperEnabled;
    /**
     * Set to true only around a direct WallpaperManager.setStream call, so the receiver can tell a
     * change this activity made from one made elsewhere.
     */
    private boolean wallpaperPending;

    /**
     * Listens for WALLPAPER_CHANGED. The chooser path in launchSetAsWallpaper never sets
     * wallpaperPending, so a wallpaper set through another app shows no toast here.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery211880_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Clearing the flag means a second broadcast for the same change does not toast
                // again.
                Gallery211880_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * The state pager adapter destroys off-screen fragments and keeps their saved state;
     * fragmentCache maps each position to a weak reference to the fragment last instantiated
     * there, so entries may point to collected or cleared fragments.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentCache = new HashMap<>();
        }

        /**
         * The map entry stays after destruction, but its reference is cleared, so later lookups
         * get null from get() and skip that page.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakReference = this.fragmentCache.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        public final int getCount() {
            // The files array alone sets the page count; for example 12 entries give positions 0
            // to 11. The array is fetched again on every call.
            return Gallery211880_Content.this.getResources().getStringArray(R.array.Gallery211880_photo_files).length;
        }

        /**
         * The position is read from all three arrays, so titles and captions must be at least as long
         * as files, which alone sets getCount.
         */
        public final Fragment getItem(int position) {
            Resources resources = Gallery211880_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery211880_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery211880_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery211880_photo_captions);
                if (!(files == null || titles == null || captions == null)) {
                    // A files entry "cat.jpg" becomes the asset path
                    // "Gallery211880/gallery_2/cat.jpg". The caption state is fixed at creation;
                    // later toggles go through setCaptionsVisible.
                    return PhotoViewerFragment.newInstance("Gallery211880/gallery_2/" + files[position], titles[position], captions[position], Gallery211880_Content.this.captionsShown, Gallery211880_Content.this.contentPrefs);
                }
            }
            // Reached when resources or any of the three arrays are unavailable, leaving the
            // adapter no fragment for that position.
            return null;
        }

        /**
         * The superclass returns the fragment already attached for this position or calls getItem
         * to make one. The cast relies on getItem only ever producing PhotoViewerFragment. The old
         * reference is cleared and replaced, so the cache tracks the newest instance.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragmentCache.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentCache.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }
    }

    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * Copies asset i into a new file in an app folder under the public Pictures directory, asks
     * the media scanner to index it and returns its file Uri. With forWallpaper true and asset
     * "cat.png" the base name becomes "wallpaper" and the file "wallpaper.png", or
     * "wallpaper1.png" when that exists; otherwise the asset's own name is kept. An empty asset
     * path gives null.
     */
    private Uri exportPhotoToPictures(int i, boolean forWallpaper) {
        String photoAssetPath = getPhotoAssetPath(i);
        Uri uri = null;
        File file = null;
        if (photoAssetPath != "") {
            Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                if (forWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                // FROYO and later use the public Pictures directory; older releases build the same
                // path by hand from the external storage root.
                File externalStoragePublicDirectory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anime Tattoo") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Tattoo");
                if (!externalStoragePublicDirectory.exists()) {
                    externalStoragePublicDirectory.mkdirs();
                }
                String absolutePath = externalStoragePublicDirectory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUri(absolutePath, lastPathSegment, extension);
                }
                if (absolutePath != null) {
                    uri = Uri.parse(absolutePath);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                // On a copy failure the partial file is deleted and a toast is shown, but the Uri
                // built above is still returned.
                if (file != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), file);
                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore can see it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    /**
     * Looks up the MediaStore images row whose _data column equals the file's absolute path. A
     * match returns the content Uri with its id appended, such as .../images/media/57; with no
     * match an existing file gets a new row holding only _data, and a missing file gives null.
     */
    private static Uri insertImageIntoMediaStore(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        // Try-with-resources closes the cursor on every return path.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
            } else if (file.exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                return null;
            }
        }
    }

    // Appends a counter to the base name until no file with that name exists.
    private static String uniqueFileUri(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * With the write permission already granted, the wallpaper is set at once for the current
     * page. Otherwise a request is made, after a rationale dialog when the system asks for one,
     * and the work continues in onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any other button leaves the permission unrequested.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery211880_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery211880_Content.this.permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setWallpaperFromAsset(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Out-of-range positions are ignored, which covers i + 1 past the last page. Calling
     * instantiateItem returns the fragment already held for i or creates one, and either way
     * refreshes the adapter's weak-reference cache.
     */
    private void updateFragmentCaptions(int i, boolean show, boolean animate) {
        if (i >= 0 && i < this.pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, i);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(show, animate);
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Errors are printed and rethrown so
     * exportPhotoToPictures can delete the file and show a toast. Both streams are closed in
     * finally, input first.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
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
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * While dragging, pages i and i + 1 can both be on screen, so both get the current caption
     * state without animation; on the last page i + 1 fails the range check.
     */
    public final void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
        updateFragmentCaptions(i, this.captionsShown, false);
        updateFragmentCaptions(i + 1, this.captionsShown, false);
    }

    /**
     * Clears viewPager.currentView before applying the caption state to page i.
     */
    public final void onPageSelected(int i) {
        this.viewPager.currentView = null;
        updateFragmentCaptions(i, this.captionsShown, false);
    }

    /**
     * Wallpaper availability is fixed when the activity is constructed. contentPrefs stays null
     * until onCreate, where a Context is available.
     */
    public Gallery211880_Content() {
        this.initialPosition = -1;
        this.useIntentIndex = true;
        this.wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
        this.shareEnabled = true;
        this.defaultCaptionState = true;
        this.wallpaperReceiver = new WallpaperReceiver();
        this.wallpaperPending = false;
        this.captionsShown = this.defaultCaptionState;
        this.contentPrefs = null;
    }

    /**
     * Uses the activity title string as the analytics name; getActivityTypeForAnalytics below
     * supplies the fixed type.
     */
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery211880_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts; any other style id from
     * the base class is returned unchanged.
     */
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

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 sets wallpaper and 3 shares. Group 2
     * is consumed with no action, and other groups go to the base class. A disabled feature still
     * returns true, so the event counts as handled.
     */
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.viewPager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (!this.wallpaperEnabled) {
                    return true;
                }
                setWallpaperWithPermission();
                return true;
            case 2:
                return true;
            case 3:
                if (!this.shareEnabled) {
                    return true;
                }
                Intent shareChooser = createShareChooser(currentItem);
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery211880_activity_title);
        // When state is restored, a missing "CaptionState" key falls back to true rather than
        // defaultCaptionState.
        this.captionsShown = bundle != null ? bundle.getBoolean("CaptionState", true) : this.defaultCaptionState;
        this.contentPrefs = ContentPrefs.getInstance(this);
        // Paired with unregisterReceiver in onDestroy; the receiver lives for the whole activity,
        // not only while it is visible.
        registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp becomes 32 px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            // The "index_position" extra picks the starting page; when it is missing or -1 the
            // pager stays at page 0.
            int i = extras != null ? extras.getInt("index_position", -1) : -1;
            if (i != -1) {
                this.viewPager.setCurrentItem(i, false);
            }
        }
        // Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // Items are added only for enabled features, using the group ids that
        // onContextItemSelected switches on.
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // With captions off by default, the toggle is removed from the menu, so captionsShown
            // cannot be changed through it.
            if (!this.defaultCaptionState) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Share is shown as an action with its own icon whenever sharing is enabled.
        if (this.shareEnabled) {
            // Share is added in code rather than from the menu XML.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; unregistering one that was never
        // registered throws.
        unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // Only the current page animates. Other cached pages switch without animation, and
                // pages created later pick up captionsShown through getItem.
                this.captionsShown = !this.captionsShown;
                int currentItem = this.viewPager.getCurrentItem();
                updateFragmentCaptions(currentItem, this.captionsShown, true);
                // Positions whose fragment was destroyed or collected give a null reference and
                // are skipped, as is the current page already updated above.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentCache.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionsVisible(this.captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                Intent shareChooser = createShareChooser(this.viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here. grantResults is empty when the request is cancelled,
     * and nothing is set then.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Requests with other codes go to the base class.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The page current when the result arrives is used, not necessarily the one shown when
            // the request was made.
            setWallpaperFromAsset(this.viewPager.getCurrentItem());
        }
    }

    /**
     * The caption flag is read before the superclass restores fragment state; a missing key again
     * falls back to true.
     */
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the caption flag under the key read back in onCreate and onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsShown);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Copies the asset into the app's private files directory as "<current millis><extension>",
     * for example "<millis>.jpg", then wraps it in a provider Uri with authority
     * "<package>.provider". Any exception during the copy or Uri lookup returns null, so no
     * chooser is shown.
     */
    private Intent buildShareIntent(int i) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        String photoAssetPath = getPhotoAssetPath(i);
        if (photoAssetPath == "") {
            return null;
        }
        String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
        File file = new File(getFilesDir(), System.currentTimeMillis() + extension);
        try (InputStream inputStream = getAssets().open(photoAssetPath);
                FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            while (true) {
                // Reads up to 1024 bytes at a time; the loop ends when read returns 0 or -1.
                int read = inputStream.read(buffer, 0, 1024);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            // Lets the receiving app read the provider Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("android.intent.extra.STREAM", uri);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; null when sharing is disabled
     * or the intent could not be built.
     */
    private Intent createShareChooser(int i) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent shareIntent = buildShareIntent(i);
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Maps a page index to its asset path under "Gallery211880/gallery_2/"; an out-of-range index
     * gives "", which callers check before using the path.
     */
    private String getPhotoAssetPath(int i) {
        String[] stringArray = getResources().getStringArray(R.array.Gallery211880_photo_files);
        if (i < 0 || i >= stringArray.length || stringArray[i] == "") {
            return "";
        }
        return "Gallery211880/gallery_2/" + stringArray[i];
    }

    /**
     * Below GINGERBREAD, and only when WallpaperFallbackHelper does not prefer a chooser, the
     * asset is streamed straight to WallpaperManager; every other case goes through
     * launchSetAsWallpaper.
     */
    private void setWallpaperFromAsset(int i) {
        if (!this.wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallbackHelper.prefersChooser()) {
            String photoAssetPath = getPhotoAssetPath(i);
            if (photoAssetPath != "") {
                try {
                    // Set before setStream so a WALLPAPER_CHANGED broadcast arriving afterwards
                    // finds the flag and shows the success toast; an IOException resets it and
                    // shows the failure toast instead.
                    this.wallpaperPending = true;
                    try (InputStream inputStream = getResources().getAssets().open(photoAssetPath)) {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            launchSetAsWallpaper(i);
        }
    }

    /**
     * Exports the photo as "wallpaper<n>.<ext>", since forWallpaper is true whenever this runs
     * past the first check. It then gets a MediaStore content Uri and offers an ATTACH_DATA
     * chooser with read and write grants. No chooser is shown when no MediaStore Uri is found.
     */
    private void launchSetAsWallpaper(int i) {
        if (!this.wallpaperEnabled) {
            return;
        }
        String photoAssetPath = getPhotoAssetPath(i);
        if (photoAssetPath != "") {
            Uri exportedUri = exportPhotoToPictures(i, this.wallpaperEnabled);
            Uri mediaUri = insertImageIntoMediaStore(this, new File(exportedUri.getPath()));
            if (mediaUri != null) {
                Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chooser start in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    if (WallpaperFallbackHelper.hasFallback()) {
                        WallpaperFallbackHelper.showFallback(this);
                    } else if (photoAssetPath != "") {
                        try {
                            // Raised before the direct set so the receiver's toast fires; an
                            // IOException clears it again and shows the failure toast.
                            this.wallpaperPending = true;
                            try (InputStream inputStream = getResources().getAssets().open(photoAssetPath)) {
                                WallpaperManager.getInstance(this).setStream(inputStream);
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException e2) {
                            this.wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e3) {
                        }
                    }
                }
            }
        }
    }
}
