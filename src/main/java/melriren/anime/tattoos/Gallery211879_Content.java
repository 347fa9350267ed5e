/*
 * Shows a swipeable gallery of photos bundled as app assets, one page per entry in a string-array
 * resource, with the title and caption taken from parallel arrays at the same index. The activity
 * connects a PhotoViewPager to PhotoPagerAdapter and keeps one captions-visible flag. It pushes
 * that flag into live page fragments as pages scroll or the options menu toggles it, and saves it
 * across recreation. Sharing copies the current asset into app-private storage and sends it
 * through a provider URI. Setting a wallpaper first checks storage write permission, then either
 * streams the asset straight to WallpaperManager or copies it to the public Pictures folder and
 * offers a "set as" chooser. A broadcast receiver shows a success toast when a wallpaper change
 * arrives while one is pending.
 */
package melriren.anime.tattoos;

import android.Manifest;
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
import android.widget.ListView;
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

/**
 * Detail activity for one photo gallery; it acts as its own page-change listener so caption state
 * follows the pages as the user swipes.
 */
public class Gallery211879_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Adapter providing the photo pages of this gallery.
     */
    public final class PhotoPagerAdapter
        extends FragmentStatePagerAdapter
    {
        /**
         * Tracks the fragments created by the view pager so that caption state can be pushed to
         * pages other than the current one.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        /**
         * The fragment manager passed here owns the page fragments; the state adapter may destroy
         * them and rebuild them from saved state.
         */
        public PhotoPagerAdapter(
            FragmentManager supportFragmentManager)
        {
            super(supportFragmentManager);
        }

        /**
         * @see android.support.v4.app.FragmentStatePagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
         */
        @Override
        public final void destroyItem(
            ViewGroup container,
            int position,
            Object object)
        {
            // After the base class drops the fragment, the weak reference at that position is
            // cleared but the map entry stays, so later lookups get a reference whose get()
            // returns null.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);

            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public final int getCount()
        {
            // The page count is the length of the files array, so the titles and captions arrays
            // must be at least as long or getItem will index past their end.
            return getResources().getStringArray(melriren.anime.tattoos.R.array.Gallery211879_photo_files).length;
        }

        @Override
        public final Fragment getItem(
            int position)
        {
            // Stays null when resources or any of the three arrays are unavailable.
            Fragment result = null;

            Resources res = getResources();

            if (res != null)
            {
                String[] files = res.getStringArray(melriren.anime.tattoos.R.array.Gallery211879_photo_files);
                String[] titles = res.getStringArray(melriren.anime.tattoos.R.array.Gallery211879_photo_titles);
                String[] captions = res.getStringArray(melriren.anime.tattoos.R.array.Gallery211879_photo_captions);

                if ((files != null) && (titles != null) && (captions != null))
                {
                    // Asset paths are relative to the assets folder; for example, file "a.jpg" at
                    // position 0 becomes "Gallery211879/gallery_1/a.jpg", the same form
                    // getPhotoAssetPath builds.
                    String asset = "Gallery211879/gallery_1/" + files[position];
                    // Passing the current captionsVisible makes a newly built page start with the
                    // same caption state as the pages already shown.
                    result = PhotoViewerFragment.newInstance(asset, titles[position], captions[position], captionsVisible, contentPrefs);
                }
            }

            return result;
        }

        @Override
        public final Object instantiateItem(
            ViewGroup container,
            int position)
        {
            // The base class returns the fragment the manager still holds for this position, or
            // calls getItem to build a new one.
            Object result = super.instantiateItem(container, position);

            if (result != null)
            {
                // The cast relies on getItem producing only PhotoViewerFragment pages.
                PhotoViewerFragment photoViewer = (PhotoViewerFragment) result;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);

                if (fragmentRef != null)
                {
                    fragmentRef.clear();
                }

                // The new reference replaces any older one, so the caption toggle loop reaches the
                // instance now shown at this position.
                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewer));
            }

            return result;
        }
    }

    /**
     * Shared by all instances of this activity; consulted only by isParentReachable.
     */
    private static AndromoActivity.ThemeChecker navigationHelper = new AndromoActivity.ThemeChecker();

    /**
     * The view pager widget.
     */
    PhotoViewPager pager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    PhotoPagerAdapter pagerAdapter;

    int selectedIndex = -1;

    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean applyIntentIndex = true;

    /**
     * Worked out once when the activity is built; it gates the wallpaper menu items and both
     * wallpaper paths.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();

    /**
     * Gates the share action bar item, the share context item and both share intent builders.
     */
    private boolean shareEnabled = true;

    /**
     * When false, the captions toggle is removed from the options menu and captions start hidden.
     */
    private boolean captionsDefault = true;

    /**
     * Set to 2 just before a rationale dialog may request permission; onRequestPermissionsResult
     * matches the same value.
     */
    private int permissionRequestCode;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();

    /**
     * Set just before a wallpaper is streamed and cleared on failure or by the receiver, so only
     * wallpaper changes made here produce the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Field initializers run in order, so captionsDefault is already assigned when this copies it;
     * onCreate and onRestoreInstanceState may overwrite it.
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Obtained in onCreate and handed to every new page fragment; null before onCreate.
     */
    private ContentPrefs contentPrefs = null;

    /**
     * Looks up an existing MediaStore image row whose _data column equals the file path; if one
     * exists its id is appended to the images URI (id 42 gives ".../images/media/42"). Otherwise,
     * if the file exists, a new row is inserted with that path. If neither holds it returns null.
     * The cursor is closed by try-with-resources.
     */
    static private Uri insertMediaUri(Context context, File file)
    {
        Uri result = null;
        String filePath = file.getAbsolutePath();
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[] { file.getAbsolutePath() }, null)) {

            if ((c != null) && c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            return result;
        }
    }

    static private String uniqueFileUri(String path, String filename, String ext)
    {
        String result = null;
        String targetFileName = filename + ext;
        File tempFile = new File(path, targetFileName);
        int uid = 0;

        while (tempFile.exists())
        {
            uid++;

            targetFileName = filename + uid + ext;
            tempFile = new File(path, targetFileName);
        }

        result = "file://" + path + File.separator + targetFileName;

        return result;
    }

    /**
     * Copies in 8 KB chunks through buffered streams; an IOException is printed and rethrown to
     * the caller, and the streams are closed in the finally block.
     */
    static private void copyStream(AssetFileDescriptor assetDescriptor, File targetFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buf = new byte[8192];

            is = new BufferedInputStream(assetDescriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(targetFile));

            int c = 0;

            while ((c = is.read(buf)) != -1) {
                os.write(buf, 0, c);
            }
        } catch (IOException eio) {
            eio.printStackTrace();

            throw eio;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }
            } catch (IOException eio) {
                eio.printStackTrace();

                throw eio;
            }
        }
    }

    /**
     * Copies the asset at the position into the public "Anime Tattoo" pictures folder under a
     * unique name and returns that file's URI. It returns null when the position has no asset.
     */
    private Uri copyAssetToPictures(
        int position,
        boolean wallpaper)
    {
        String assetPath = getPhotoAssetPath(position);
        File targetFile = null;
        Uri result = null;

        if ((assetPath != "") && ((result = Uri.parse(assetPath)) != null))
        {
            String targetFileName = null;
            String targetExt = null;
            String targetPrefix = null;

            // For "Gallery211879/gallery_1/a.jpg" the last segment is "a.jpg" and the extension
            // starts at the last dot, giving ".jpg".
            targetFileName = result.getLastPathSegment();
            targetExt = targetFileName.substring(targetFileName.lastIndexOf("."));

            if (wallpaper)
            {
                // Wallpaper copies are named "wallpaper" plus the asset's extension, so repeated
                // saves become wallpaper.jpg, wallpaper1.jpg and so on.
                targetPrefix = "wallpaper";

                if ((targetFileName != null) && !"".equals(targetFileName)) {
                    targetExt = targetFileName.substring(targetFileName.lastIndexOf("."));
                } else {
                    targetExt = ".jpg";
                }
            } else {
                if ((targetFileName != null) && !"".equals(targetFileName)) {
                    targetPrefix = targetFileName;
                } else {
                    targetPrefix = "image";
                    targetExt = ".jpg";
                }
            }

            File targetParentDir = null;

            // API 8 and later asks the platform for the public Pictures directory; older builds
            // assemble the same location from the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                targetParentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anime Tattoo");
            } else {
                targetParentDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Tattoo");
            }

            if (!targetParentDir.exists()) {
                targetParentDir.mkdirs();
            }

            // The folder is created above if missing, before uniqueFileUri probes names inside it.
            String targetDir = targetParentDir.getAbsolutePath();
            String targetUri = null;

            if (targetDir != null) {
                targetUri = uniqueFileUri(targetDir, targetPrefix, targetExt);
            }

            if (targetUri != null) {
                result = Uri.parse(targetUri);
            } else {
                result = null;
            }

            if (result != null) {
                targetFile = new File(result.getPath());
            }

            if (targetFile != null)
            {
                try {
                    // AssetManager.openFd works only for assets stored uncompressed in the
                    // package; a compressed asset throws here and lands in the catch, which
                    // deletes the partial file and shows a toast.
                    copyStream(getResources().getAssets().openFd(assetPath), targetFile);

                    // Asks the media scanner to index the new file so gallery apps can see it.
                    Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);

                    sendBroadcast(mediaIntent);
                } catch (IOException eio) {
                    eio.printStackTrace();
                    targetFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

        return result;
    }

    /**
     * If write permission is already granted, sets the current page as wallpaper at once.
     * Otherwise it requests permission, first showing a rationale dialog when the platform asks
     * for one. The grant then arrives in onRequestPermissionsResult, which finishes the job for
     * the current page.
     */
    private void checkStoragePermissionAndSet() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK requests the permission; Cancel dismisses the dialog
                                // without doing anything.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                            Gallery211879_Content.this,
                                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
                setWallpaperFromAssets(pager.getCurrentItem());
        }
    }

    /**
     * Out-of-range positions are ignored. instantiateItem returns the live fragment for the
     * position or creates one, and a newly created one is also recorded in fragmentRefs.
     */
    private void applyCaptionState(
        int position,
        boolean visible,
        boolean animate)
    {
        if ((position >= 0) && (position < pagerAdapter.getCount()))
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);

            if (fragment != null)
            {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(
        int step)
    {
        // nothing necessary here
    }

    @Override
    public final void onPageScrolled(
        int position,
        float positionOffset,
        int positionOffsetPixels)
    {
        // While dragging, both the page at position and the one after it are on screen, so both
        // get the current state without animation. On the last page, position + 1 equals the count
        // and the bounds check drops it.
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(
        int position)
    {
        pager.currentView = null;
        // Reapplies the shared flag to the newly selected page in case it was built or restored
        // with an older state.
        applyCaptionState(position, captionsVisible, false);
    }

    /**
     * Utility routine for getting the title for this activity, which is used by the analytics infrastructure to identify the activity.
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery211879_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned counterparts; any other style id
        // passes through unchanged.
        int styleResId = super.getDetailOverridesResId();

        if (styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            styleResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (styleResId == R.style.DetailOverrides_UnpinnedNoImage) {
            styleResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return styleResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Decides up-navigation through the shared ThemeChecker, passing the "material" theme
        // name.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // ViewPager's current item is compared with ListView.INVALID_POSITION, which is -1.
        int selectedItemPosition = pager.getCurrentItem();

        if (selectedItemPosition != ListView.INVALID_POSITION)
        {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share.
            // Groups 1, 2 and 3 report the event as handled even when their action is disabled.
            switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkStoragePermissionAndSet();
                }

                break;

            case 2:
                break;

            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareChooser(selectedItemPosition);

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                break;

            default:
                return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery211879_activity_title);

        // A missing "CaptionState" key falls back to true, while a fresh start uses
        // captionsDefault.
        captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault);

        // Instantiate a ViewPager and a PagerAdapter.
        contentPrefs = ContentPrefs.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Wallpaper-changed broadcasts reach WallpaperResultReceiver from here until onDestroy
        // unregisters it.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp of gap between pages to pixels, for example 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // The listener is registered before the jump below, so changing the starting item reaches
        // onPageSelected and its caption state.
        pager.setOnPageChangeListener(this);

        if (applyIntentIndex)
        {
            int itemPosition = -1;

            Bundle bundle = getIntent().getExtras();

            if (bundle != null)
            {
                // Start at the position passed by the caller, if any.

                itemPosition = bundle.getInt("index_position", -1);
            }

            if (itemPosition != -1)
            {
                // Jumps without animation; ViewPager clamps an index past the last page to the
                // last page.
                pager.setCurrentItem(itemPosition, false);
            }
        }

        // Loads the content ad into the layout's ad container; onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), melriren.anime.tattoos.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // The group ids chosen here are what onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        MenuItem menuItem;

        if (menu != null)
        {
            // Removes inflated items for features turned off by the flags.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // If sharing is enabled, add a share item to the activity action bar.

        if (shareEnabled)
        {
            // The share item is added in code rather than inflated; its id R.id.share is handled
            // in onOptionsItemSelected.
            menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (menuItem != null)
            {
                // Set an explicit 'always show' to force the action onto the visible menu bar.

                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null)
                {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), melriren.anime.tattoos.ads.AdPlacement.CONTENT);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.captions:
                // The flag is flipped first so both the animated update of the visible page and
                // the instant update of the other pages use the new value.
                captionsVisible = !captionsVisible;

                int currentItem = pager.getCurrentItem();

                // Update the current visible item first, then the other live fragments.

                applyCaptionState(currentItem, captionsVisible, true);

                // Visits every recorded position; cleared or collected references give null and
                // are skipped, and the current page is skipped because it was updated above with
                // animation.
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);

                    if ((i != currentItem) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;

            case R.id.share:
                Intent shareIntent = createShareChooser(pager.getCurrentItem());

                if (shareIntent != null) {
                    startActivity(shareIntent);
                }

                return true;

            case R.id.set_as_wallpaper:
                // The permission check leads to the wallpaper routines, which check
                // wallpaperEnabled again.
                checkStoragePermissionAndSet();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 2:
            // Only one permission is requested, so only the first result is checked; an empty
            // array means the request was interrupted and nothing is set.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaperFromAssets(pager.getCurrentItem());
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onStart and rereads the same key onCreate used, keeping the flag in line
            // with the restored fragments.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Written under the key read back by onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Sets the activity's content view.
     */
    @Override
    protected void setContentView()
    {
        // Sets the layout that must contain R.id.pager and R.id.contentAdLayout, which onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * The same listener handles both buttons and tells them apart by the button id it receives.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(Gallery211879_Content.this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .create()
        .show();
    }

    /**
     * Copies the asset into app-private files under a name built from the current milliseconds
     * plus the asset's extension, such as "12345.jpg". It then shares that copy through a content
     * URI with read permission granted to the receiver. Any exception during the copy or URI
     * lookup yields null, so callers start nothing.
     */
    private Intent buildShareIntent(
        int position)
    {
        Intent result = null;

        if (shareEnabled)
        {
            result = new Intent(Intent.ACTION_SEND);

            result.setType("image/*");

            String assetPath = getPhotoAssetPath(position);

            if (assetPath != "") {
                // Copy asset to file first.

                String ext = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + ext;
                File target = new File(getFilesDir(), fileName);

                try (InputStream assetStream = getAssets().open(assetPath);
                        FileOutputStream fos = new FileOutputStream(target)) {
                    byte[] buf = new byte[1024];
                    int count = 0;

                    while ((count = assetStream.read(buf, 0, 1024)) > 0) {
                        fos.write(buf, 0, count);
                    }

                    // The authority is the package name plus ".provider", and it must match the
                    // file provider the app declares for its private files directory.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", target);

                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    result.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    result = null;
                }
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; it returns null when
     * sharing is off or the intent could not be built.
     */
    private Intent createShareChooser(
        int position)
    {
        Intent result = null;

        if (shareEnabled)
        {
            result = buildShareIntent(position);

            if (result != null)
            {
                result = Intent.createChooser(result, getString(R.string.share_using));
            }
        }

        return result;
    }

    /**
     * Returns "" for positions outside the files array or for an empty entry; with five files,
     * position 5 gives "".
     */
    private String getPhotoAssetPath(
        int position)
    {
        String result = "";

        String photoFiles[] = getResources().getStringArray(R.array.Gallery211879_photo_files);

        if ((position >= 0) && (position < photoFiles.length) && (photoFiles[position] != ""))
        {
            result = "Gallery211879/gallery_1/" + photoFiles[position];
        }

        return result;
    }

    /**
     * Before API 9, unless the fallback helper prefers a chooser, the asset is streamed straight
     * into WallpaperManager. Otherwise the chooser route in setAsWallpaper is used.
     */
    private void setWallpaperFromAssets(int position)
    {
        if (wallpaperEnabled)
        {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperFallbackHelper.prefersChooser())
            {
                String assetPath = getPhotoAssetPath(position);

                if (assetPath != "")
                {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast finds it true;
                        // the catch resets it when the stream fails.
                        wallpaperPending = true;

                        try (InputStream is = getResources().getAssets().open(assetPath)) {

                            WallpaperManager wm = WallpaperManager.getInstance(this);

                            wm.setStream(is);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException eio) {
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsWallpaper(position);
            }
        }
    }

    /**
     * Copies the asset to the public Pictures folder, registers the copy in MediaStore to get a
     * content URI, and offers an ACTION_ATTACH_DATA chooser so another app can set it. If no app
     * handles the chooser, it shows the helper's fallback when one exists, or else streams the
     * asset straight into WallpaperManager.
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            String assetPath = getPhotoAssetPath(position);

            if (assetPath != "")
            {
                Uri uri = copyAssetToPictures(position, wallpaperEnabled);

                File bitmapFile = new File(uri.getPath());
                Uri contentUri = insertMediaUri(this, bitmapFile);

                if (contentUri != null)
                {
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                    wallpaperIntent.setDataAndType(contentUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // The chosen app needs a grant on the MediaStore content URI to open the
                    // image.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    // Starts the chooser in a new task.
                    wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(wallpaperIntent);
                    } catch (ActivityNotFoundException enf) {
                        boolean fallbackAvailable = WallpaperFallbackHelper.hasFallback();

                        if (fallbackAvailable) {
                            WallpaperFallbackHelper.showFallback(this);
                        } else {
                            try {
                                if (assetPath != "")
                                {
                                    try {
                                        wallpaperPending = true;

                                        try (InputStream is = getResources().getAssets().open(assetPath)) {

                                            WallpaperManager wm = WallpaperManager.getInstance(this);

                                            wm.setStream(is);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException eio) {
                                        wallpaperPending = false;

                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a success toast for a wallpaper change only while this activity has one pending; it
     * reads and clears the outer activity's wallpaperPending flag.
     */
    final class WallpaperResultReceiver
        extends BroadcastReceiver
    {
        /**
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public final void onReceive(
            Context context,
            Intent intent)
        {
            // Only report success for a wallpaper this activity has just set.

            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Clearing the flag limits the toast to one per wallpaper set, even if more change
                // broadcasts arrive.
                wallpaperPending = false;
            }
        }
    }
}
