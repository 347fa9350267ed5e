/*
 * Shows the photos bundled as assets in a swipeable pager, one page per entry of a string-array
 * resource, and lets the user toggle captions, share the current photo or set it as wallpaper. The
 * adapter builds each page from parallel file, title and caption arrays and keeps weak references
 * so a caption toggle can reach pages that are still alive. Sharing copies the asset into private
 * storage and hands out a provider URI. Setting a wallpaper first passes a storage-permission
 * check, then either streams the asset to WallpaperManager or exports it to public Pictures and
 * offers a "set as" chooser. A receiver registered in onCreate and unregistered in onDestroy shows
 * a success message only while wallpaperPending is set.
 */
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

public class Gallery211878_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so one helper is shared by every instance; isParentReachable is its only user here.
	 */
	private static AndromoActivity.ThemeChecker parentHelper = new AndromoActivity.ThemeChecker();


	int selectedIndex = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra instead of page 0.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Computed once, when the instance is constructed. It gates the wallpaper context entry, the
	 * wallpaper options item and both wallpaper paths.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Also decides whether the captions options item exists at all, not only the starting caption
	 * state.
	 */
	private boolean captionsDefault = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or when the change
	 * broadcast arrives, so the success toast appears only for wallpapers this activity set
	 * itself.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Current caption state, handed to every page built or updated; it is saved under
	 * "CaptionState" across recreation.
	 */
	private boolean captionsVisible = captionsDefault;
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	/**
	 * Obtained in onCreate before the adapter exists, because getItem passes it to every new page.
	 */
	private ContentPrefs contentPrefs = null;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery211878_activity_title);
		// Restored before the adapter is created, so pages built during setup already get the
		// saved state; a missing key falls back to true.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true)
		    : captionsDefault;

		contentPrefs = ContentPrefs.getInstance(this);

		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered once per instance; onDestroy unregisters it, and the two calls must stay
		// paired.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);
		// The 16dp gap between pages is converted to pixels for the screen density, e.g. 32 px at
		// density 2.0.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (useIntentIndex) {
			int index = getIntent().getExtras() != null ? getIntent().getExtras().getInt("index_position", -1) : -1;
			// -1 means the extra is absent or there are no extras; in that case the pager stays on
			// its first page.
			if (index != -1) {
				// false jumps straight to the page without animating through the pages before it.
				pager.setCurrentItem(index, false);
			}
		}

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// empty
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the page at position and the one to its right are both on screen, so
		// both get the current caption state; updatePhotoFragment ignores position + 1 when it is
		// past the last page.
		updatePhotoFragment(position, captionsVisible, false);
		updatePhotoFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.currentView = null;
		updatePhotoFragment(position, captionsVisible, false);
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps a position to its live page. The references are weak so this map never keeps pages
		 * alive that the state adapter has dropped; entries are cleared in destroyItem and
		 * replaced in instantiateItem, but their keys stay in the map.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			WeakReference<Fragment> weakRef = fragmentCache.get(position);
			if (weakRef != null) {
				weakRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// Read from resources on each call; the title and caption arrays must be at least this
			// long, because getItem indexes all three arrays by the same position.
			return getResources().getStringArray(R.array.Gallery211878_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				String[] sourceFiles = res.getStringArray(R.array.Gallery211878_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery211878_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery211878_photo_captions);

				if (sourceFiles != null && titles != null && captions != null) {
					// The asset path gets the same folder prefix as getPhotoAssetPath, e.g.
					// "a.jpg" becomes "Gallery211878/gallery_0/a.jpg".
					return PhotoViewerFragment.newInstance("Gallery211878/gallery_0/" + sourceFiles[position],
					    titles[position], captions[position], captionsVisible, contentPrefs);
				}
			}
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// super returns the page the FragmentManager already holds for this position, or
			// builds one through getItem, so updatePhotoFragment can use this to fetch a live
			// page.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				final PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> weakRef = fragmentCache.get(position);
				if (weakRef != null) {
					weakRef.clear();
				}

				fragmentCache.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// Every entry has item id 0; onContextItemSelected tells them apart by group id (1 for
			// wallpaper, 3 for share).
			menu.add(0x1, 0x0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(0x3, 0x0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = pager.getCurrentItem();

		if (position == -1) {
			return super.onContextItemSelected(item);
		} else {
			switch (item.getGroupId()) {
			case 0x1:
				if (wallpaperEnabled) {
					checkStoragePermission();
				}
				return true;
			// No entry in this class uses group 2; selecting it is consumed with no action.
			case 0x2:
				return true;
			case 0x3:
				if (shareEnabled) {
					Intent chooserIntent = createShareChooser(position);
					if (chooserIntent != null) {
						startActivity(chooserIntent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
	}

	private Uri exportImage(int position, boolean asWallpaper) {
		String assetPath = getPhotoAssetPath(position);
		Uri fileUri = null;

		File destinationFile = null;

		if (assetPath != "") {
			Uri photoUri = Uri.parse(assetPath);
			if (photoUri != null) {
				String lastPathSegment = photoUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "a.png" gives ".png"; asset names are expected
				// to contain a dot.
				String fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
				File outputDirectory;
				String photoFileName;

				if (asWallpaper) {
					if (lastPathSegment != null && !"".equals(lastPathSegment)) {
						photoFileName = "wallpaper";
						fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
					} else {
						photoFileName = "wallpaper";
						fileExtension = ".jpg";
					}
				} else {
					if (lastPathSegment == null || "".equals(lastPathSegment)) {
						photoFileName = "image";
						fileExtension = ".jpg";
					} else {
						photoFileName = lastPathSegment;
					}
				}

				// From API 8 on, the platform's public Pictures directory is used; older builds
				// compose the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					    File.separator + "Anime Tattoo");
				} else {
					outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
					    + File.separator + "Anime Tattoo");
				}

				// The folder is created on the first export.
				if (!outputDirectory.exists())
					outputDirectory.mkdirs();

				String uri;

				if (outputDirectory.getAbsolutePath() != null) {
					// uniqueFileUri never overwrites an earlier export; each export adds a
					// numbered copy.
					uri = uniqueFileUri(outputDirectory.getAbsolutePath(), photoFileName, fileExtension);
				} else
					uri = null;

				if (uri != null) {
					fileUri = Uri.parse(uri);
				}

				if (fileUri != null) {
					destinationFile = new File(fileUri.getPath());
				}

				if (destinationFile != null) {
					try {
						// openFd only works on assets stored uncompressed. If it or the copy throws,
						// the failure is shown and any partial file removed, but fileUri is still
						// returned for a file that getMediaStoreUri then doesn't find.
						AssetFileDescriptor photoDescriptor = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(photoDescriptor, destinationFile);
						// Indexing the new file lets getMediaStoreUri find it by path afterwards.
						sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
					} catch (IOException e) {
						e.printStackTrace();
						destinationFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return fileUri;
	}

	/**
	 * Copies in 8 KB chunks through buffered streams. Both streams are closed in finally, input
	 * before output, so buffered bytes are flushed on close. Any IOException is logged and
	 * rethrown so exportImage can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFD, File destinationFile) throws IOException {
		InputStream fis = null;
		OutputStream fos = null;

		try {
			byte[] buffer = new byte[8192];

			fis = new BufferedInputStream(assetFD.createInputStream());
			fos = new BufferedOutputStream(new FileOutputStream(destinationFile));

			int count = 0;
			while ((count = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Looks up the images row whose DATA column equals the file's absolute path and returns its
	 * content URI, e.g. id 42 gives the external images URI with "/42" appended. With no row and
	 * an existing file, it inserts a row holding only the path and returns the new URI; with no
	 * file it returns null. The cursor is closed by try-with-resources.
	 */
	private static Uri getMediaStoreUri(Context context, File file) {
		String filePath = file.getAbsolutePath();
		String[] projection = new String[] { MediaStore.Images.Media._ID };
		String selection = MediaStore.Images.Media.DATA + "=? ";
		String[] selectionArgs = new String[] { filePath };
		final ContentResolver cr = context.getContentResolver();
		try (Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)) {
			if (c != null && c.moveToFirst()) {
				int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
				Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				return Uri.withAppendedPath(baseUri, String.valueOf(imageId));
			} else {
				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);
					return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * Copies the asset into the app's private files directory under a name of the current
	 * milliseconds plus the asset's extension, then wraps that file in a provider URI whose
	 * authority is the package name plus ".provider". Any exception during the copy or the URI
	 * lookup yields null, and callers then start nothing. Copies are not removed here.
	 */
	private Intent buildShareIntent(int position) {
		if (shareEnabled) {
			String assetPath = getPhotoAssetPath(position);

			Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
			shareImageIntent.setType("image/*");

			Uri uri = null;

			if (assetPath != "") {
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String timeBasedName = System.currentTimeMillis() + extension;
				File newFile = new File(getFilesDir(), timeBasedName);

				try (InputStream in = getAssets().open(assetPath);
						FileOutputStream fos = new FileOutputStream(newFile)) {
					byte[] buffer = new byte[1024];

					while (true) {
						int read = in.read(buffer, 0, buffer.length);
						// read returns -1 at end of stream; stopping at 0 as well ends the loop
						// there too.
						if (read <= 0) {
							break;
						}

						fos.write(buffer, 0, read);
					}

					uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", newFile);

					// Without this grant the receiving app could not open the provider URI.
					shareImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareImageIntent.putExtra(Intent.EXTRA_STREAM, uri);
					return shareImageIntent;
				} catch (Exception e) {
					return null;
				}
			}
		}

		return null;
	}

	private Intent createShareChooser(int position) {
		Intent shareImage = null;

		if (shareEnabled) {
			shareImage = buildShareIntent(position);

			if (shareImage != null) {
				Intent chooserIntent = Intent.createChooser(shareImage, getString(R.string.share_using));
				return chooserIntent;
			}
		}
		return null;
	}

	private static String uniqueFileUri(String folder, String outTitle, String outExtension) {
		int count = 0;
		File file = new File(folder, outTitle + outExtension);

		while (file.exists()) {
			count++;
			file = new File(folder, outTitle + count + outExtension);
		}

		return "file://" + folder + File.separator + outTitle + (count > 0 ? count : "") + outExtension;
	}

	/**
	 * Gives the prefixed asset path for a valid position; out-of-range positions and empty entries
	 * give "", which callers check for before doing any work.
	 */
	private String getPhotoAssetPath(int position) {
		String[] sourceFiles = getResources().getStringArray(R.array.Gallery211878_photo_files);

		if (position >= 0 && position < sourceFiles.length) {
			if (sourceFiles[position] != "")
				return "Gallery211878/gallery_0/" + sourceFiles[position];
		}

		return "";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery211878_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Request code 2 is stored in the field for the dialog listener and is also passed literally
	 * below. onRequestPermissionsResult matches that code and calls setWallpaper on a grant. When
	 * the permission is already held, the wallpaper is set at once.
	 */
	private void checkStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Cancel shares this listener, which requests the permission only for the positive
				// button, so cancelling does nothing further.
				showPermissionDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Gallery211878_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											permissionRequestCode);
								}
							}
						});

			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		} else {
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Below API 9, unless the helper prefers a chooser, the asset is streamed straight to
	 * WallpaperManager; otherwise setImageAsWallpaper takes the export and chooser route.
	 */
	private void setWallpaper(int position) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallbackHelper.prefersChooser()) {
				String assetPath = getPhotoAssetPath(position);

				if (assetPath != "") {
					try {
						// Set before setStream so the WALLPAPER_CHANGED broadcast that follows
						// finds it true and shows the success toast.
						wallpaperPending = true;

						try (InputStream is = getResources().getAssets().open(assetPath)) {
							WallpaperManager wm = WallpaperManager.getInstance(this);
							wm.setStream(is);
						}

						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				setImageAsWallpaper(position);
			}
		}
	}

	/**
	 * Exports the photo as a "wallpaper" file, resolves its MediaStore content URI and offers an
	 * ACTION_ATTACH_DATA chooser. If no activity accepts it, the fallback helper's screen is shown
	 * when one exists; otherwise the asset is streamed straight to WallpaperManager. When no
	 * content URI is found, nothing happens.
	 */
	private void setImageAsWallpaper(int position) {
		if (wallpaperEnabled) {
			String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				// wallpaperEnabled is true on this path, so the export always uses the "wallpaper"
				// base name.
				Uri uriWallpaper = exportImage(position, wallpaperEnabled);
				Uri streamUri = getMediaStoreUri(this, new File(uriWallpaper.getPath()));
				if (streamUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(streamUri, "image/*");
					intent.putExtra("mimeType", "image/*");

					// Both grants go with the content URI so the chosen app can open the exported
					// image.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
						return;
					} catch (ActivityNotFoundException e) {
						if (WallpaperFallbackHelper.hasFallback()) {
							WallpaperFallbackHelper.showFallback(this);
							return;
						}

						// No activity can take the image: set the wallpaper directly
						try {
							if (assetPath != "") {
								try {
									wallpaperPending = true;

									try (InputStream is = getResources().getAssets().open(assetPath)) {
										WallpaperManager wm = WallpaperManager.getInstance(this);
										wm.setStream(is);
									}

									getActivityTitleForAnalytics();
								} catch (IOException ioException) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException npe) {
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// The captions item is dropped when captions start hidden by default, and the
			// wallpaper item when the device disables wallpapers.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Added here rather than in the menu resource, then pinned to the toolbar with its own
			// icon.
			MenuItem shareIcon = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

			if (shareIcon != null) {
				shareIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareIcon != null) {
					shareIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareIcon.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.share:
			Intent chooserIntent = createShareChooser(pager.getCurrentItem());
			if (chooserIntent != null) {
				startActivity(chooserIntent);
			}

			return true;
		case R.id.captions:
			captionsVisible = !captionsVisible;

			int currentItem = pager.getCurrentItem();

			// The visible page gets resetBaseline true; other cached pages get false below, and
			// pages not built yet read captionsVisible in getItem.
			updatePhotoFragment(currentItem, captionsVisible, true);

			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				PhotoViewerFragment frag = null;

				WeakReference<Fragment> weakFrag = pagerAdapter.fragmentCache.get(i);
				if (weakFrag != null) {
					frag = (PhotoViewerFragment) weakFrag.get();
				}

				if (i != currentItem && frag != null) {
					frag.setCaptionsVisible(captionsVisible, false);
				}
			}

			return true;
		case R.id.set_as_wallpaper:
			checkStoragePermission();
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Runs for every wallpaper change, including those made by other apps, which is why only a set
	 * wallpaperPending produces the toast.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

				wallpaperPending = false;
			}
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected int getDetailOverridesResId() {
		int result = super.getDetailOverridesResId();

		// Each unpinned detail style is swapped for its pinned counterpart; any other style is
		// returned unchanged.
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}

		return result;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isParentReachable(this, "material");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Read back in onCreate and in onRestoreInstanceState, both with the same key and
			// default.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Applies the caption state to one page after a range check. instantiateItem returns the page
	 * the adapter already holds or builds it, so pages near the current one can be created here.
	 * resetBaseline is passed through unchanged.
	 */
	private void updatePhotoFragment(int position, boolean captionsVisible, boolean resetBaseline) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);

			if (fragment != null) {
				fragment.setCaptionsVisible(captionsVisible, resetBaseline);
			}
		}
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {
		// One listener serves both buttons; it tells them apart by the which argument.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
	}

	/**
	 * Set to 2 by checkStoragePermission before the dialog listener reads it.
	 */
	private int permissionRequestCode;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		case 2: {
			// An interrupted request delivers empty result arrays, so the length is checked before
			// indexing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setWallpaper(pager.getCurrentItem());
			}
			break;
		}
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the banner into the same layout and placement as onCreate.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the single registerReceiver call in onCreate; unregistering a receiver that
		// is not registered throws.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
