package cn.ralnovan.task;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host fix: Android accepts Toast.makeText with null text (RewardTipsHelper sets the text right
 * after), Robolectric's shadow throws on it. Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowNullTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // A null text is swapped for a non-null one only so the shadow accepts the call; any text
        // set afterwards replaces it.
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
