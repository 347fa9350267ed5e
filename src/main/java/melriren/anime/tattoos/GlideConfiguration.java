package melriren.anime.tattoos;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Asks Glide to prefer 32-bit ARGB_8888 decoding, which keeps full colour depth and alpha.
 */
public class GlideConfiguration implements a {

    @Override
    public final void a(f_2 builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }

}
