/*
 * Drives each gallery's share and set-as-wallpaper actions from the options menu and from the
 * photo's long-press menu. Sharing must start a chooser around ACTION_SEND whose stream, from the
 * app's FileProvider, holds the first photo's bytes, and a failed copy must start nothing. With
 * storage permission, the wallpaper action copies the photo into the Pictures folder and offers a
 * media store URI through ACTION_ATTACH_DATA. Without permission, it asks with request code 2,
 * optionally after a rationale dialog, and continues only on a grant. With no app to take the
 * photo, the wallpaper is set directly and confirmed once.
 */
package melriren.anime.tattoos;

import static melriren.anime.tattoos.Screens.GALLERIES;
import static melriren.anime.tattoos.Screens.idle;
import static melriren.anime.tattoos.Screens.optionsMenu;
import static melriren.anime.tattoos.Screens.photoPath;
import static melriren.anime.tattoos.Screens.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareWallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String[] STORAGE_ONLY = {STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The public folder the wallpaper copies are written to.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Anime Tattoo");

    @Before
    public void setUp() {
        // FileProvider keeps the roots it first read, and each test has a files folder of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The app's inserts into the media store need to return ids, which assertOffersToSetAs
        // then finds in the offered URI.
        MediaStoreDouble.install();
    }

    /** What the chooser the gallery started last offers. */
    private static Intent chosen(Activity gallery) {
        // Each call takes the next started intent off the shadow's queue, so the two offers in one
        // gallery are read one after the other. The intent the chooser offers is carried in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(gallery.getClass().getSimpleName(), Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertSharesFirstPhoto(Activity gallery) throws Exception {
        Intent send = chosen(gallery);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come from the app's FileProvider, not from the assets authority.
        assertEquals("melriren.anime.tattoos.provider", stream.getAuthority());
        assertArrayEquals(read(app.getAssets().open(photoPath(gallery.getClass(), 0))),
                read(app.getContentResolver().openInputStream(stream)));
    }

    private static void setWallpaper(Activity gallery) {
        // Acts as a tap on the Toolbar menu item; idling lets the posted steps finish.
        optionsMenu(gallery).performIdentifierAction(R.id.set_as_wallpaper, 0);
        idle();
    }

    private static void assertOffersToSetAs(Activity gallery) {
        Intent attach = chosen(gallery);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The offered data must be a media store image URI, built from the id that
        // MediaStoreDouble gave the inserted copy.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    /** An app that can take a photo to set it as the wallpaper. */
    private void installSetAsApp() {
        ResolveInfo setAs = new ResolveInfo();
        setAs.activityInfo = new android.content.pm.ActivityInfo();
        setAs.activityInfo.packageName = "wallpapers";
        setAs.activityInfo.name = "wallpapers.SetAs";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"), setAs);
    }

    @Test
    public void shareFromTheOptionsMenuSendsThePhotoThroughTheFileProvider() throws Exception {
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            Activity gallery = Screens.open(cls);
            optionsMenu(gallery).performIdentifierAction(R.id.share, 0);
            assertSharesFirstPhoto(gallery);
        }
    }

    @Test
    public void aShareWhoseCopyFailsStartsNothing() throws Exception {
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            Activity gallery = Screens.open(cls);
            // A plain file where the files folder belongs: the copy can't be written.
            File files = gallery.getFilesDir();
            // The children are removed first because File.delete fails on a non-empty directory.
            for (File file : files.listFiles()) {
                file.delete();
            }
            files.delete();
            files.createNewFile();
            optionsMenu(gallery).performIdentifierAction(R.id.share, 0);
            // Null means no chooser or other activity was started.
            assertNull(cls.getSimpleName(), shadowOf(gallery).getNextStartedActivity());
            // Removes the plain file so the next gallery can have a files folder again.
            files.delete();
        }
    }

    @Test
    public void shareFromThePhotosLongPressMenuSendsThePhoto() throws Exception {
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            FragmentActivity gallery = Screens.open(cls);
            Screens.choose(Screens.longPress(gallery), "Share");
            assertSharesFirstPhoto(gallery);
        }
    }

    @Test
    public void withPermissionTheWallpaperIsSavedAndOfferedToSetAs() throws Exception {
        installSetAsApp();
        shadowOf(app).grantPermissions(STORAGE);
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            // The folder is emptied for each gallery, so the options-menu save is named
            // wallpaper.jpg. The long-press save that follows finds that name taken and is named
            // wallpaper1.jpg.
            folder.mkdirs();
            for (File file : folder.listFiles()) {
                file.delete();
            }
            FragmentActivity gallery = Screens.open(cls);
            setWallpaper(gallery);
            assertOffersToSetAs(gallery);
            assertArrayEquals(read(app.getAssets().open(photoPath(cls, 0))),
                    read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
            Screens.choose(Screens.longPress(gallery), "Set as wallpaper");
            assertOffersToSetAs(gallery);
            assertTrue(new File(folder, "wallpaper1.jpg").exists());
        }
    }

    @Test
    public void withoutPermissionTheWallpaperWaitsForTheGrant() {
        installSetAsApp();
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            Activity gallery = Screens.open(cls);
            setWallpaper(gallery);
            // The gallery asks for storage permission alone, with request code 2.
            assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
            assertArrayEquals(STORAGE_ONLY, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
            // Takes the permission dialog off the queue, so the null check below sees only what
            // the gallery itself starts.
            shadowOf(gallery).getNextStartedActivity(); // the system's permission dialog

            // A denial and an empty result, such as a cancelled request, must start nothing; only
            // the granted result goes on to the offer.
            gallery.onRequestPermissionsResult(2, STORAGE_ONLY, new int[] {PackageManager.PERMISSION_DENIED});
            gallery.onRequestPermissionsResult(2, STORAGE_ONLY, new int[0]);
            assertNull(shadowOf(gallery).getNextStartedActivity());
            gallery.onRequestPermissionsResult(2, STORAGE_ONLY, new int[] {PackageManager.PERMISSION_GRANTED});
            assertOffersToSetAs(gallery);
        }
    }

    @Test
    public void theRationaleDialogAsksOnlyFromItsPositiveButton() {
        // With a rationale due, the gallery first shows a dialog. Its negative button asks for
        // nothing, while the positive button requests the permission with code 2.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            Activity gallery = Screens.open(cls);
            setWallpaper(gallery);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertNull(shadowOf(gallery).getLastRequestedPermission());
            setWallpaper(gallery);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void withNoAppToTakeThePhotoTheWallpaperIsSetDirectlyAndConfirmedOnce() throws Exception {
        // With checkActivities on, a start with no resolving activity throws, and no
        // ACTION_ATTACH_DATA app is registered here, so the only way to set the wallpaper is
        // directly.
        shadowOf(app).checkActivities(true);
        shadowOf(app).grantPermissions(STORAGE);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            // Clears the bitmap the previous gallery set, so the check below proves this gallery
            // set one.
            wallpaperManager.setBitmap(null);
            Activity gallery = Screens.open(cls);
            setWallpaper(gallery);
            assertNotNull(cls.getSimpleName(), shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));

            int toasts = ShadowToast.shownToastCount();
            // Two change broadcasts must produce exactly one "Wallpaper set" toast.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void whereWallpapersAreDisabledTheMenusOfferNone() {
        // isWallpaperDisabled is checked directly with setting not allowed. Then allowed is
        // restored and support is switched off, so the menus are checked through the other
        // condition.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        assertTrue(DeviceCapabilities.isWallpaperDisabled());
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(true);
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            FragmentActivity gallery = Screens.open(cls);
            assertNull(optionsMenu(gallery).findItem(R.id.set_as_wallpaper));
            assertNotNull(optionsMenu(gallery).findItem(R.id.captions));
            // The long-press menu then holds Share only, while the captions item stays in the
            // options menu.
            assertEquals(Collections.singletonList("Share"), Screens.titles(Screens.longPress(gallery)));
        }
    }
}
