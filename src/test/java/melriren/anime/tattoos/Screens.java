/*
 * Starts screens through Robolectric and drains the main looper so that posted work has run before
 * a test looks at them. A page is found through the fragment manager: a PhotoViewerFragment with a
 * view whose user-visible hint is true is the current page, and the others are live neighbours.
 * Photo data is located by naming convention: a gallery's class name without "_Content" prefixes
 * its resource arrays and asset folder. The asset folder's gallery_N part uses the class's index
 * in GALLERIES.
 */
package melriren.anime.tattoos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helpers: starts screens as the app does, and finds what they show. */
final class Screens {
    /**
     * The same six screens in the same order as the start screen's list. The order matters because
     * photoPath uses the index here as the gallery_N folder number.
     */
    static final List<Class<? extends AndromoActivity>> GALLERIES = Arrays.<Class<? extends AndromoActivity>>asList(
            Gallery211878_Content.class, Gallery211879_Content.class, Gallery211880_Content.class,
            Gallery211881_Content.class, Gallery211882_Content.class, Gallery211883_Content.class);

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and becoming visible. The idle
        // call that follows runs work the activity posted, such as the delayed ad load.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return start(screen, null).get();
    }

    static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Menu optionsMenu(Activity activity) {
        // The galleries make their Toolbar the action bar, so the options menu is read from the
        // Toolbar.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The page the pager shows now, or with current false the other live pages. */
    static List<View> pages(FragmentActivity activity, boolean current) {
        List<View> pages = new ArrayList<View>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped. The user-visible hint is the flag the pager
            // sets on the page it shows.
            if (fragment instanceof PhotoViewerFragment && fragment.getView() != null
                    && fragment.getUserVisibleHint() == current) {
                pages.add(fragment.getView());
            }
        }
        return pages;
    }

    static View currentPage(FragmentActivity activity) {
        // Throws IndexOutOfBoundsException when no page is marked current.
        return pages(activity, true).get(0);
    }

    /** Long-presses the current photo and returns the context menu dialog it opens. */
    static AlertDialog longPress(FragmentActivity activity) {
        currentPage(activity).findViewById(R.id.photo).performLongClick();
        idle();
        // Returns the latest dialog shown, which is expected to be the context menu the long press
        // opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> titles(AlertDialog menu) {
        List<String> titles = new ArrayList<String>();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    static void choose(AlertDialog menu, String title) {
        // If the title is not in the menu, indexOf gives -1 and the click fails.
        shadowOf(menu).clickOnItem(titles(menu).indexOf(title));
        idle();
    }

    /** The asset path of a gallery's photo at a position, as its photo_files array names it. */
    static String photoPath(Class<? extends Activity> gallery, int position) {
        // For example, Gallery211878_Content is index 0, so a files entry named red_dragon.jpg
        // maps to "Gallery211878/gallery_0/red_dragon.jpg".
        return gallery.getSimpleName().replace("_Content", "") + "/gallery_" + GALLERIES.indexOf(gallery) + "/"
                + photoArray(gallery, "files")[position];
    }

    /** A gallery's photo_files, photo_titles or photo_captions array. */
    static String[] photoArray(Class<? extends Activity> gallery, String kind) {
        String name = gallery.getSimpleName().replace("_Content", "");
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Builds a name such as Gallery211879_photo_titles. If no such array exists, getIdentifier
        // returns 0 and getStringArray throws.
        return res.getStringArray(res.getIdentifier(name + "_photo_" + kind, "array", "melriren.anime.tattoos"));
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read stops returning a positive count (-1 at end of
        // stream), then closes the input.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
