/*
 * Renderer for native ads: createAdView builds an empty view of type V, then bindView fills that
 * view from the ad material at the given width in dp, using the prepare info.
 */
package app.ad.listener;

import android.content.Context;
import android.view.View;

import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareInfo;

public interface NativeAdRenderer<V extends View> {
    V createAdView(Context context);

    void bindView(V v, ATNativeMaterial nativeMaterial, float widthDp, ATNativePrepareInfo nativePrepareInfo);
}
