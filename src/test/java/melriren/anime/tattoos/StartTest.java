/*
 * Robolectric tests for the start screen and its galleries: the launch activity must list six
 * titles in a fixed order and open the matching gallery on a tap. Each gallery must show its title
 * in the toolbar, and its up button must start Activity_000 and finish the gallery. The parent
 * screen is reachable only under the "material" UI type, and the start screen's list drops its
 * adapter on destroy.
 */
package melriren.anime.tattoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Order matters: it is compared position by position with the list's children and with the
     * indexes of Screens.GALLERIES.
     */
    private static final List<String> TITLES = Arrays.asList("Dragons", "Koi", "Blossoms", "Masks", "Waves", "Spirits");

    @Test
    public void startScreenListsTheGalleriesAndOpensTheTappedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest instead of naming a class, so the test
        // follows whatever the manifest marks as the entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        // Runs pending main-looper work so the list has laid out its children before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<String>();
        // getChildCount counts only laid-out rows, so matching all six titles also needs every row
        // to be on screen at once.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        System.out.println("Start screen lists: " + titles);
        assertEquals(TITLES, titles);

        // Child 3 is "Masks", which must open Gallery211881_Content.
        list.getChildAt(3).performClick();
        assertEquals(Gallery211881_Content.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGalleryIsTitledAndUpStartsTheStartScreenAndFinishesTheGallery() {
        for (Class<? extends AndromoActivity> cls : Screens.GALLERIES) {
            Activity gallery = Screens.open(cls);
            Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.toolbar);
            assertEquals(TITLES.get(Screens.GALLERIES.indexOf(cls)), toolbar.getTitle());
            // Clicks every ImageButton in the toolbar, which includes the navigation (up) button.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            assertEquals(Activity_000.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
            // The class name is the failure message, so a failing run names the gallery.
            assertTrue(cls.getSimpleName(), gallery.isFinishing());
        }
    }

    @Test
    public void theParentIsReachableOnlyUnderTheAppsUiType() {
        Activity gallery = Screens.open(Gallery211878_Content.class);
        assertTrue(new AndromoActivity.ThemeChecker().isParentReachable(gallery, "material"));
        assertFalse(new AndromoActivity.ThemeChecker().isParentReachable(gallery, "holo"));
    }

    @Test
    public void theStartScreensListDropsItsAdapterWhenTheScreenIsDestroyed() {
        ActivityController<Activity_000> controller = Screens.start(Activity_000.class, null);
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.list);
        assertNotNull(list.getAdapter());
        // Drives the lifecycle through pause and stop, as a real close would, before checking that
        // destroy cleared the adapter.
        controller.pause().stop().destroy();
        assertNull(list.getAdapter());
    }
}
