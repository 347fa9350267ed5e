/*
 * Shows a swipeable full-screen viewer over a fixed list of bundled photo assets, with one page
 * for each entry in the photo-files string array, and offers caption toggling, sharing and
 * set-as-wallpaper for the current page. The pager adapter builds a viewer fragment for each page
 * and keeps weak references by position, so the activity can reach live pages when caption
 * visibility changes. captionState is shared by the adapter, the page listeners and the options
 * menu, and the saved-state bundle carries it across recreation. Setting a wallpaper first passes
 * a storage-permission check, then either copies the photo to the public Pictures folder and
 * offers it to a chooser through a media-store Uri, or streams it straight into WallpaperManager.
 * Sharing copies the asset into private app storage and exposes it through a file-provider Uri,
 * and a receiver registered in onCreate and unregistered in onDestroy confirms wallpaper changes
 * this screen asked for.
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
import android.content.res.AssetManager;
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

public class Gallery211882_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker serves every instance of this activity; only isParentReachable uses
     * it.
     */
    private static AndromoActivity.ThemeChecker materialChecker = new AndromoActivity.ThemeChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    /**
     * Set to 2 in requestWallpaperPermission and passed by the rationale dialog's request;
     * onRequestPermissionsResult matches the same value 2 to resume the wallpaper flow.
     */
    private int permissionRequestCode;
    int currentPosition = -1;
    /**
     * When true, onCreate opens the pager at the index_position extra of the launching intent.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Fixed at construction from DeviceCapabilities; it gates the wallpaper menu items and both
     * wallpaper code paths.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * Starting caption visibility, and whether the captions options item stays in the menu.
     */
    private boolean captionsDefault;
    private final BroadcastReceiver wallpaperSetReceiver;
    /**
     * True only between a wallpaper write started here and the next wallpaper-changed broadcast,
     * so the success toast is not shown for changes made elsewhere.
     */
    private boolean wallpaperPending;
    /**
     * Caption visibility applied to every page; flipped by the captions menu item and saved under
     * "CaptionState".
     */
    private boolean captionState;
    /**
     * Null until onCreate fills it; each fragment built by getItem receives it.
     */
    private ContentPrefs contentPrefs;

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the page at position and the one to its right can be on screen, so
        // both are synced; when position is the last page, position + 1 is out of range and
        // updateFragmentCaption skips it.
        updateFragmentCaption(position, this.captionState, false);
        updateFragmentCaption(position + 1, this.captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.photoPager.currentView = null;
        // The newly selected page gets the current caption visibility without animation.
        updateFragmentCaption(position, this.captionState, false);
    }

    /**
     * FragmentStatePagerAdapter drops fragments for pages far off screen; fragmentRefs maps each
     * position to a weak reference, so the activity can find live fragments without keeping them
     * in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map with its referent cleared, so the caption loop in
            // onOptionsItemSelected reads it as no fragment.
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The photo-files array alone fixes the page count; the titles and captions arrays
            // must be at least as long, because getItem indexes them at the same position.
            return getResources().getStringArray(R.array.Gallery211882_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment photoViewerFragment = null;
            Resources resources = Gallery211882_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery211882_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery211882_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery211882_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {

                    // The asset path adds the gallery folder prefix, the same one getPhotoPath
                    // uses; an entry "a.jpg" becomes "Gallery211882/gallery_4/a.jpg".
                    photoViewerFragment = PhotoViewerFragment.newInstance("Gallery211882/gallery_4/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionState, contentPrefs);
                }
            }
            return photoViewerFragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or else one
            // built by getItem, so updateFragmentCaption can call this to reach a page without
            // creating a duplicate.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                // Any older reference for this position is cleared first, so the map keeps one
                // reference per position, to the newest fragment.
                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

    /**
     * Runs before onCreate, so captionState starts at captionsDefault (true) and contentPrefs
     * stays null until onCreate sets both.
     */
    public Gallery211882_Content() {
        this.wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
        this.captionsDefault = true;
        this.shareEnabled = true;
        this.wallpaperSetReceiver = new WallpaperSetReceiver();
        this.wallpaperPending = false;
        this.captionState = this.captionsDefault;
        this.contentPrefs = null;
    }

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate; it turns that broadcast into a success
     * toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The toast shows only when this screen set wallpaperPending, and clearing the flag
            // keeps one write from producing two toasts.
            if (Gallery211882_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                Gallery211882_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Copies in 8 KB chunks through buffered streams; an IOException is printed and rethrown, so
     * the caller can delete the partial file, and both streams are closed in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File destFile)
            throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFile.createInputStream());
            int read;
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException iOException) {
                iOException.printStackTrace();
                throw iOException;
            }
        }
    }

    private Uri copyAssetToPictures(int position, boolean genericFileName) {
        String filePath = this.getPhotoPath(position);
        Uri newUri = null;
        File newFile = null;
        String fileName;
        if (filePath != "") {
            newUri = Uri.parse(filePath);
            if (newUri != null) {
                File destFile;
                String extension;
                fileName = newUri.getLastPathSegment();
                // The extension runs from the last dot to the end, so "cat.png" gives ".png".
                extension = fileName.substring(fileName.lastIndexOf("."));
                if (genericFileName) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                        fileName = "image";
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anime Tattoo");
                } else {
                    destFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Tattoo");
                }
                // The subfolder is created on first use; uniqueFileUri only probes names inside
                // it.
                if (!destFile.exists()) {
                    destFile.mkdirs();
                }
                String parentPath = destFile.getAbsolutePath();
                String filePathUri = null;
                if (parentPath != null) {
                    filePathUri = uniqueFileUri(parentPath, fileName, extension);
                }
                // newUri is reset here, so if no destination name can be built the method returns
                // null rather than the asset Uri.
                newUri = null;
                if (filePathUri != null) {
                    newUri = Uri.parse(filePathUri);
                    if (newUri != null) {
                        newFile = new File(newUri.getPath());
                    }
                }
                if (newFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(filePath), newFile);
                        // The scan broadcast lets MediaStore index the new file, and
                        // insertMediaUri then searches MediaStore for the same path.
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", newUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial copy is deleted so a half-written image does not stay in
                        // Pictures.
                        newFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return newUri;
    }



    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
     * its content Uri, for example EXTERNAL_CONTENT_URI with "/42" appended for id 42. With no
     * match it inserts a row for the file if the file exists, and otherwise returns null;
     * try-with-resources closes the cursor on every path.
     */
    private static Uri insertMediaUri(Context context, File mediaFile) {
        String filePath = mediaFile.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null)) {
            if ((cursor != null) && (cursor.moveToFirst())) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
                return uri;
            } else if (mediaFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileUri(String path, String name, String ext) {
        String fileName = name + ext;
        File file = new File(path, fileName);
        int count = 0;
        while (file.exists()) {
            count += 1;
            fileName = name + count + ext;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match onCreateContextMenu: 1 starts the wallpaper flow and 3 shares the current
     * page. Group 2 is consumed with no action, and other groups go to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean returnValue = true;
        int currentPage = this.photoPager.getCurrentItem();
        if (currentPage == -1) {
            returnValue = super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                default:
                    returnValue = super.onContextItemSelected(item);
                    break;
                case 1:
                    if (this.wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = this.createShareChooser(currentPage);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
            }
        }
        return returnValue;
    }

    /**
     * With the storage permission already granted, the wallpaper is set at once. Otherwise a
     * request is made, after a rationale dialog when the system asks for one, and
     * onRequestPermissionsResult resumes the flow under request code 2.
     */
    private void requestWallpaperPermission() {
        this.permissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(
                this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface,
                                                      int i) {
                                // The same listener serves both dialog buttons, so only the
                                // positive button leads to a request; cancel leaves the permission
                                // unrequested.
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery211882_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery211882_Content.this.permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            this.setWallpaper(this.photoPager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0..count-1 are ignored. instantiateItem returns the fragment already held
     * for that position, or one built for it.
     */
    private void updateFragmentCaption(int position, boolean captionState, boolean animate) {
        if ((position >= 0) && (position < this.pagerAdapter.getCount())) {
            PhotoViewerFragment pageFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.photoPager, position);
            if (pageFragment != null) {
                pageFragment.setCaptionsVisible(captionState, animate);
            }
        }
    }

    /**
     * One listener is bound to both buttons; it tells them apart by the button argument it
     * receives.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery211882_activity_title);
        // captionState and contentPrefs are set before the adapter is attached, because getItem
        // passes both to each new page.
        this.captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsDefault;
        this.contentPrefs = ContentPrefs.getInstance(this);
        // This registration is undone in onDestroy; the receiver listens for every wallpaper
        // change but only toasts while wallpaperPending is set.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperSetReceiver, intentFilter);
        // The adapter is built after captionState and contentPrefs are set, since its pages read
        // both.
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.photoPager = (PhotoViewPager) this.findViewById(R.id.pager);
        // The 16 dp page gap becomes pixels for the display; at density 2.0 that is 32 px.
        this.photoPager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.photoPager.setAdapter(this.pagerAdapter);
        this.photoPager.setOnPageChangeListener(this);
        // A missing extras bundle or a missing or -1 index_position leaves the pager on its first
        // page; otherwise it jumps there without a scroll animation.
        if (this.restoreIndexFromIntent) {
            Bundle bundle = getIntent().getExtras();
            int currentIndex = -1;
            if (bundle != null) {
                currentIndex = bundle.getInt("index_position", -1);
            }
            if (currentIndex != -1) {
                this.photoPager.setCurrentItem(currentIndex, false);
            }
        }
        // Loads a content-placement ad into contentAdLayout; onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * The group ids given here (1 for wallpaper, 3 for share) are the ones onContextItemSelected
     * switches on.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The inflated menu is trimmed to match: captions are removed when captionsDefault is
            // false, and set-as-wallpaper when wallpapers are disabled.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item takes the id R.id.share that onOptionsItemSelected matches.
        if (this.shareEnabled) {
            // The share item is added here rather than in the inflated menu, and always shown in
            // the bar.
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

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperSetReceiver);
    }

    /**
     * Copies the asset into the app's private files directory under a millisecond timestamp plus
     * the asset's extension, so each share writes a new file, then attaches a file-provider Uri as
     * the stream extra. It returns null when sharing is off, the page has no photo, or any
     * exception occurs during the copy or Uri lookup.
     */
    private Intent createShareIntent(int currentPage) {
        if (this.shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String filePath = this.getPhotoPath(currentPage);
            if (filePath != "") {
                String fileExt = filePath.substring(filePath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + fileExt;
                File file = new File(getFilesDir(), fileName);
                try (InputStream inputStream = getAssets().open(filePath);
                        FileOutputStream outputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int readBytes = 0;
                    while ((readBytes = inputStream.read(buffer, 0, buffer.length)) > 0) {
                        outputStream.write(buffer, 0, readBytes);
                    }
                    // The provider authority is the package name plus ".provider"; the file must
                    // sit under a path that provider exposes.
                    Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                    // Grants read access on the stream Uri to the receiving app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                } catch (Exception e) {
                    return null;
                }
            } else {
                intent = null;
            }
            return intent;
        } else {
            return null;
        }
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null share intent gives a
     * null result, which the callers check before starting anything.
     */
    private Intent createShareChooser(int currentPage) {
        if (this.shareEnabled) {
            Intent intent = this.createShareIntent(currentPage);
            if (intent != null) {
                return Intent.createChooser(intent,
                        this.getString(R.string.share_using));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int newIndex;
        switch (item.getItemId()) {
            default:
                result = super.onOptionsItemSelected(item);
                break;
            case R.id.captions:
                // Flips the shared state, animates the change on the visible page, and then
                // applies it to every other live page without animation.
                this.captionState = !this.captionState;
                newIndex = this.photoPager.getCurrentItem();
                this.updateFragmentCaption(newIndex, this.captionState, true);
                int i = 0;
                // Positions with no entry or a cleared weak reference are skipped; pages created
                // later pick up captionState through getItem.
                while (i < this.pagerAdapter.getCount()) {
                    Fragment fragment;
                    WeakReference<Fragment> value = this.pagerAdapter.fragmentRefs.get(i);
                    if (value != null) {
                        fragment = value.get();
                    } else {
                        fragment = null;
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if ((i != newIndex) && (photoViewerFragment != null)) {
                        photoViewerFragment.setCaptionsVisible(this.captionState, false);
                    }
                    i += 1;
                }
                break;
            case R.id.share:
                int pageIndex = this.photoPager.getCurrentItem();
                Intent shareIntent = this.createShareChooser(pageIndex);
                if (shareIntent != null) {
                    this.startActivity(shareIntent);
                }
                break;
            case R.id.set_as_wallpaper:
                this.requestWallpaperPermission();
                break;
        }
        return result;
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the prefixed asset path for a valid index, and the empty string for an index outside
     * the array, which callers treat as no photo.
     */
    private String getPhotoPath(int currentPage) {
        Resources resources = this.getResources();
        String filePath = "";
        String[] photoFiles = resources.getStringArray(R.array.Gallery211882_photo_files);
        if ((currentPage >= 0) && (currentPage < photoFiles.length)) {
            if (photoFiles != null) {
                filePath = photoFiles[currentPage];
            }
            if (filePath != "") {
                filePath = "Gallery211882/gallery_4/" + photoFiles[currentPage];
            }
        }
        return filePath;
    }

    /**
     * Only request code 2 is handled here; when the permission is granted the wallpaper is set for
     * the page current at that moment, and on denial nothing happens.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode == 2)) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                this.setWallpaper(this.photoPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the same "CaptionState" key that onSaveInstanceState writes, defaulting to visible.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * On Gingerbread and later, or when WallpaperFallbackHelper prefers a chooser, the photo goes
     * through setWallpaperViaIntent. Otherwise the asset is streamed straight into
     * WallpaperManager, and on an IOException a failure toast is shown.
     */
    private void setWallpaper(int currentPage) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallbackHelper.prefersChooser()) {
                this.setWallpaperViaIntent(currentPage);
            } else {
                String filePath = this.getPhotoPath(currentPage);
                if (filePath != "") {
                    try {
                        // The flag is raised before writing so that the wallpaper-changed
                        // broadcast finds it set; the catch lowers it if the write fails.
                        this.wallpaperPending = true;
                        AssetManager assetManager = this.getResources().getAssets();
                        try (InputStream inputStream = assetManager.open(filePath)) {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                        this.getActivityTitleForAnalytics();
                    } catch (IOException iOException) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo into Pictures, gets a MediaStore Uri for the copy, and offers it through an
     * ACTION_ATTACH_DATA chooser with read and write grants. If no activity can take the intent,
     * WallpaperFallbackHelper's fallback is shown when it has one; otherwise the asset is streamed
     * into WallpaperManager.
     */
    private void setWallpaperViaIntent(int currentPage) {
        if (this.wallpaperEnabled) {
            String filePath = this.getPhotoPath(currentPage);
            if (filePath != "") {
                // wallpaperEnabled is true on this path, so the copy is always named "wallpaper"
                // plus the asset's extension, with a counter when the name is taken.
                Uri newUri = this.copyAssetToPictures(currentPage, wallpaperEnabled);
                File newFile = new File(newUri.getPath());
                Uri internalUri = insertMediaUri(this, newFile);
                if (internalUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(internalUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent launchIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    // FLAG_ACTIVITY_NEW_TASK launches the chooser as a new task.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    try {
                        this.startActivity(launchIntent);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperFallbackHelper.hasFallback()) {
                            WallpaperFallbackHelper.showFallback(this);
                        } else {
                            try {
                                if (filePath != "") {
                                    this.wallpaperPending = true;
                                    AssetManager assetManager = this.getResources().getAssets();
                                    try (InputStream inputStream = assetManager.open(filePath)) {
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                    }
                                    this.getActivityTitleForAnalytics();
                                }
                            } catch (IOException e) {
                                this.wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e) {
                                // do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag is written after the superclass has saved its state; onCreate and
     * onRestoreInstanceState read it back under the same key.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", this.captionState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery211882_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart; any other style id from the
     * superclass is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int baseOverridesResId = super.getDetailOverridesResId();
        if (baseOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            baseOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else {
            if (baseOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
                baseOverridesResId = R.style.DetailOverrides_PinnedNoImage;
            }
        }
        return baseOverridesResId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent screen candidates come from the activity_000_classes string array.
     */
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return materialChecker.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The photo_main layout must provide the pager and contentAdLayout views that onCreate looks
     * up by id.
     */
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

}
