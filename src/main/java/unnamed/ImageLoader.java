package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    public static void load(Context context, String url, ImageView view) {
        // Shows R.mipmap.default_img while the URL is loading.
        Glide.with(context).load(url).placeholder(R.mipmap.default_img).into(view);
    }

    public static void loadAvatar(Context context, String url, ImageView view) {
        // A POI's avatar shows the default avatar until (or unless) its picture loads.
        Glide.with(context).load(url).placeholder(R.drawable.default_avatar).into(view);
    }
}
