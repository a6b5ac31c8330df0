/*
 * Pager tab title that blends its text colour during a swipe and switches weight when a tab
 * settles. As percent runs from 0 to 1, onEnter fades from the normal colour to the selected one
 * and onLeave fades back. onSelected makes the text bold and onDeselected makes it normal, both at
 * 16dp converted to pixels, so only the weight changes.
 */
package app.ui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import app.util.ScreenUtils;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class TabTextView extends SimplePagerTitleView {

    public TabTextView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getInstance().dpToPx(16.0F));
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {
        // For example, at percent 0.5 the colour is halfway between the selected and normal
        // colours.
        setTextColor(ArgbEvaluatorHolder.eval(percent, mSelectedColor, mNormalColor));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getInstance().dpToPx(16.0F));
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {
        setTextColor(ArgbEvaluatorHolder.eval(percent, mNormalColor, mSelectedColor));
    }

}
