package melriren.anime.tattoos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: starts screens as the app does, and finds what they show. */
final class Screens {
    static final List<Class<? extends AndromoActivity>> GALLERIES = new ArrayList<Class<? extends AndromoActivity>>();

    static {
        GALLERIES.add(Gallery211878_Content.class);
        GALLERIES.add(Gallery211879_Content.class);
        GALLERIES.add(Gallery211880_Content.class);
        GALLERIES.add(Gallery211881_Content.class);
        GALLERIES.add(Gallery211882_Content.class);
        GALLERIES.add(Gallery211883_Content.class);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return start(screen, null).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Menu optionsMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The page the pager shows now, or with current false the other live pages. */
    static List<View> pages(FragmentActivity activity, boolean current) {
        List<View> pages = new ArrayList<View>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhotoViewerFragment && fragment.getView() != null
                    && fragment.getUserVisibleHint() == current) {
                pages.add(fragment.getView());
            }
        }
        return pages;
    }

    static View currentPage(FragmentActivity activity) {
        return pages(activity, true).get(0);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
