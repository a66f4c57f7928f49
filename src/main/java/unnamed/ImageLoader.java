package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    public static void load(Context context, String url, ImageView view) {
        // Shows R.mipmap.default_img while the URL is loading.
        Glide.with(context).load(url).placeholder(R.mipmap.default_img).into(view);
    }
}
