/*
 * Coordinator behavior for a scrolling view under an AppBarLayout that, besides the standard
 * offset, resets the view's bottom padding from the app bar's position each time the app bar
 * changes.
 */
package cn.ralnovan.task.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FixScrollingBehavior extends AppBarLayout.ScrollingViewBehavior {
    public AppBarLayout appBarLayout;

    public FixScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixScrollingBehavior() {
        super();
    }

    /**
     * Scroll range plus top: range 300 and top -100 give 200, and top -300 gives 0.
     */
    private int getAppBarBottom(AppBarLayout appBar) {
        return appBar.getTotalScrollRange() + appBar.getTop();
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        // The first dependency seen is cached and used on later calls.
        if (appBarLayout == null)
            appBarLayout = (AppBarLayout) dependency;

        boolean parentChanged = super.onDependentViewChanged(parent, child, dependency);

        // Keep the child's bottom padding equal to the visible part of the app bar
        int newPadding = getAppBarBottom(appBarLayout);
        boolean paddingChanged = (newPadding != child.getPaddingBottom());
        if (paddingChanged) {
            child.setPadding(
                    child.getPaddingLeft(),
                    child.getPaddingTop(),
                    child.getPaddingRight(),
                    newPadding
            );
            child.requestLayout();
        }
        // Returns true when either the base behavior or the padding changed the child.
        return paddingChanged || parentChanged;
    }
}
