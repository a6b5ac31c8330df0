/*
 * Wraps Glide image loading behind convenience overloads that all end in loadImageWithOptions,
 * passing 0 for missing placeholder or error resources. Every request caches on disk with
 * DiskCacheStrategy.ALL, skips the memory cache and disables animation. Any exception from Glide
 * is printed, not thrown.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    public static volatile ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void loadImageNoPlaceholder(Context context, ImageView imageView, Object object) {
        // Passes 0 for the placeholder resource id.
        loadImageWithPlaceholder(context, imageView, object, 0);
    }

    public void loadImageWithPlaceholder(Context context, ImageView imageView, Object object, int placeholder) {
        loadImageWithOptions(context, imageView, object, placeholder, 0);
    }

    /**
     * A null context falls back to the ImageView's own context, so loadImageNoContext needs a
     * non-null imageView.
     */
    public void loadImageWithOptions(Context context, ImageView imageView, Object object, int placeholder, int error) {
        RequestOptions option = new RequestOptions();
        option.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().skipMemoryCache(true).placeholder(placeholder).error(error);
        try {
            Glide.with(context == null ? imageView.getContext() : context).load(object).apply(option).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void loadImageNoContext(ImageView imageView, Object object) {
        loadImageNoPlaceholder(null, imageView, object);
    }
}
