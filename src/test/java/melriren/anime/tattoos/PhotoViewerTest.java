/*
 * Checks each gallery's pages against the gallery's photo_titles and photo_captions arrays. It
 * also checks that photos load as ARGB_8888 bitmaps, that the index_position extra picks the first
 * page, and that the captions toggle reaches every live page and survives recreation. Glide loads
 * photos asynchronously, so page checks poll the main looper. Each test first resets Glide so that
 * jobs left by earlier tests do not hold up new loads.
 */
package melriren.anime.tattoos;

import static melriren.anime.tattoos.Screens.GALLERIES;
import static melriren.anime.tattoos.Screens.currentPage;
import static melriren.anime.tattoos.Screens.idle;
import static melriren.anime.tattoos.Screens.pages;
import static melriren.anime.tattoos.Screens.photoArray;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Before
    public void setUp() {
        // Glide outlives each test: a load that an earlier test left unfinished stays in its
        // engine's jobs, and a later request for the same photo would wait on it for good.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    /**
     * Returns the text of the TextView with that id inside the page.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Compares the current page's title and caption with the gallery's arrays at that position,
     * then waits for Glide. It polls up to 500 times with a 10 ms sleep, about five seconds,
     * idling the looper each time so the finished load reaches the ImageView. If the photo never
     * arrives, getDrawable stays null and the final line fails the test.
     */
    private static void assertShows(FragmentActivity gallery, int position) throws InterruptedException {
        View page = currentPage(gallery);
        String message = gallery.getClass().getSimpleName();
        assertEquals(message, photoArray(gallery.getClass(), "titles")[position], text(page, R.id.title));
        assertEquals(message, photoArray(gallery.getClass(), "captions")[position], text(page, R.id.caption));
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // GlideConfiguration, registered in the manifest, asks for ARGB_8888 over Glide's RGB_565.
        assertEquals(message, Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
    }

    /**
     * First requires at least one live page besides the current one, so the check covers more than
     * the visible page. Then every live page, current or not, must have its caption panel at the
     * given visibility.
     */
    private static void assertCaptions(FragmentActivity gallery, int visibility) {
        assertFalse(pages(gallery, false).isEmpty());
        for (boolean current : new boolean[] {true, false}) {
            for (View page : pages(gallery, current)) {
                assertEquals(gallery.getClass().getSimpleName(), visibility, page.findViewById(R.id.caption_panel).getVisibility());
            }
        }
    }

    @Test
    public void eachGalleryOpensOnItsFirstPhotoAndSwipesToTheNext() throws Exception {
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            FragmentActivity gallery = Screens.open(cls);
            assertShows(gallery, 0);
            ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1);
            idle();
            assertShows(gallery, 1);
        }
    }

    @Test
    public void eachGalleryOpensOnTheIndexItIsGiven() throws Exception {
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            // The index_position extra selects the page the gallery opens on.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("index_position", 1);
            assertShows(Screens.start(cls, intent).get(), 1);
        }
    }

    @Test
    public void theCaptionsItemTogglesEveryLivePageAndSurvivesRecreation() {
        for (Class<? extends AndromoActivity> cls : GALLERIES) {
            ActivityController<? extends AndromoActivity> controller = Screens.start(cls, null);
            // Three toggles: the first hides the captions, the second shows them, the third hides
            // them again. The hidden state must still hold after the activity is recreated.
            Screens.optionsMenu(controller.get()).performIdentifierAction(R.id.captions, 0);
            assertCaptions(controller.get(), View.GONE);
            Screens.optionsMenu(controller.get()).performIdentifierAction(R.id.captions, 0);
            assertCaptions(controller.get(), View.VISIBLE);
            Screens.optionsMenu(controller.get()).performIdentifierAction(R.id.captions, 0);
            controller.recreate();
            idle();
            assertCaptions(controller.get(), View.GONE);
        }
    }
}
