// Stand-in for the TopOn ad SDK (com.anythink), not served by any registry here: the material
// (texts, images) of a native ad.
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

public interface ATNativeMaterial {
    String getTitle();

    String getDescriptionText();

    String getIconImageUrl();

    String getCallToActionText();

    String getMainImageUrl();

    String getAdChoiceIconUrl();

    String getAdFrom();

    View getAdIconView();

    View getAdMediaView(Object... objects);

    int getMainImageHeight();

    int getMainImageWidth();

    Bitmap getAdLogo();
}
