/*
 * Checks the assets content provider as another app would see it, through the application's
 * ContentResolver. A URI's path after the authority names an asset file. A query returns its
 * display name, byte size and MIME type, and openInputStream returns the asset's bytes. For a path
 * with no asset, the query still returns a name and type but no size column, and opening it throws
 * FileNotFoundException.
 */
package melriren.anime.tattoos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

/** FileAssetProvider as another app uses it, through a content resolver. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * Serves both as the asset path and as the URI path, so the provider's answers can be compared
     * with the asset opened directly.
     */
    private static final String PHOTO_PATH = "Gallery211878/gallery_0/red_dragon.jpg";
    private static final Uri PHOTO = Uri.parse("content://melriren.anime.tattoos.assets/" + PHOTO_PATH);
    /**
     * Same folder as PHOTO, but with a file name that no asset has.
     */
    private static final Uri MISSING = Uri.parse("content://melriren.anime.tattoos.assets/Gallery211878/gallery_0/none.jpg");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void aQueryGivesNameSizeAndTypeAndLeavesOutAnUnknownSize() throws Exception {
        Cursor photo = resolver.query(PHOTO, null, null, null, null);
        photo.moveToFirst();
        assertEquals("red_dragon.jpg", photo.getString(photo.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // The reported size must equal the number of bytes actually read from the asset.
        assertEquals(Screens.read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO_PATH)).length,
                photo.getLong(photo.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", photo.getString(photo.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));

        Cursor missing = resolver.query(MISSING, null, null, null, null);
        missing.moveToFirst();
        // getColumnIndex gives -1 for an absent column, so an unknown size is left out entirely
        // rather than reported as zero or null.
        assertEquals(-1, missing.getColumnIndex(OpenableColumns.SIZE));
        assertEquals("none.jpg", missing.getString(missing.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals("image/jpeg", missing.getString(missing.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
    }

    @Test
    public void openingGivesThePhotosBytesOrNamesTheMissingUri() throws Exception {
        assertArrayEquals(Screens.read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO_PATH)),
                Screens.read(resolver.openInputStream(PHOTO)));
        try {
            resolver.openInputStream(MISSING);
            fail();
        } catch (FileNotFoundException e) {
            // The message must be exactly "Unable to open " followed by the full URI.
            assertEquals("Unable to open " + MISSING, e.getMessage());
        }
    }
}
