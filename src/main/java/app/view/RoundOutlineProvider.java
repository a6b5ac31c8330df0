package app.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds a view's outline with a fixed corner radius in pixels.
 */
public class RoundOutlineProvider extends ViewOutlineProvider {
    public int radius;

    public RoundOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Uses the view's size at each query, so the rounded shape follows resizes.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
