package melriren.anime.tattoos;

import static melriren.anime.tattoos.Screens.currentPage;
import static melriren.anime.tattoos.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryShowsItsFirstPhotoLoadedFromTheAsset() throws Exception {
        FragmentActivity activity = Screens.open(Gallery211878_Content.class);
        View page = currentPage(activity);
        assertEquals("Red dragon", text(page, R.id.title));
        assertEquals("A dragon across the back", text(page, R.id.caption));
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(photo.getDrawable());
        System.out.println(photo.getDrawable() + " " + photo.getDrawable().getIntrinsicWidth());
    }
}
