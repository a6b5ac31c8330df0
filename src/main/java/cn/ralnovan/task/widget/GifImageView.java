package cn.ralnovan.task.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose size comes from setSize, whatever its layout params say; a height of
 * WRAP_CONTENT (or any value <= 0) follows the width and the image's aspect ratio.
 */
public class GifImageView extends AppCompatImageView {
    public int sizeWidth;
    public int sizeHeight;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int width, int height) {
        sizeWidth = width;
        sizeHeight = height;
        // The new size only takes effect at the next measure, which requestLayout triggers.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size of 0, or any width <= 0, leaves measuring to the layout params.
        if (sizeWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.EXACTLY), sizeHeight > 0
                ? MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }
}
