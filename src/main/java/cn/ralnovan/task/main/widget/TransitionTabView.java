/*
 * A pager tab title that inflates view_skin_custom_tab and drives its tab_title text from the
 * indicator's callbacks. onEnter and onLeave blend the text colour between normalColor and
 * selectedColor by the scroll offset. onSelected and onDeselected switch between a bold and a
 * normal weight at 16dp. Both colours are plain int fields that default to 0, so they must be set
 * before scrolling starts. setTab fills in the title, and it shows the tab_tag view only when the
 * tab is flagged with "1".
 */
package cn.ralnovan.task.main.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import cn.ralnovan.task.main.data.SkinTab;

import com.slaves.idyll.waive.R;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 自定义tab
 */
public class TransitionTabView extends LinearLayout implements IPagerTitleView {

    /**
     * This is the colour the tab reaches as it becomes selected, and both onEnter and onLeave read
     * it.
     */
    public int selectedColor;

    public int normalColor;

    public TransitionTabView(Context context) {
        this(context, null);
    }

    public TransitionTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransitionTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_skin_custom_tab, this);
    }

    /**
     * It looks up tab_title on each call rather than caching it, which works because the
     * constructor has already inflated the layout.
     */
    private void setTextColor(int color) {
        TextView title = findViewById(R.id.tab_title);
        title.setTextColor(color);
    }

    /**
     * ArgbEvaluatorHolder.eval blends each ARGB channel separately: an offset of 0 gives
     * normalColor, 1 gives selectedColor, and 0.5 gives the midpoint of each channel.
     */
    @Override
    public void onEnter(int position, int totalNumber, float positionOffset, boolean isReverse) {
        // 普通颜色变成选中颜色
        setTextColor(ArgbEvaluatorHolder.eval(positionOffset, normalColor, selectedColor));
    }

    /**
     * Resets only the size and the weight. The colour is left to onEnter/onLeave.
     */
    @Override
    public void onDeselected(int position, int totalNumber) {
        // 恢复普通字体
        TextView title = findViewById(R.id.tab_title);
        // dpToPx has already converted the size to pixels, so it is passed with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getInstance().dpToPx(16));
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * This mirrors onEnter with the endpoints swapped: offset 0 gives selectedColor and 1 gives
     * normalColor.
     */
    @Override
    public void onLeave(int position, int totalNumber, float positionOffset, boolean isReverse) {
        // 选中颜色变成普通颜色
        setTextColor(ArgbEvaluatorHolder.eval(positionOffset, selectedColor, normalColor));

    }

    /**
     * Keeps the same 16dp size as onDeselected, so the tab width changes only because of the bold weight.
     */
    @Override
    public void onSelected(int position, int totalNumber) {
        // 变成加粗字体
        TextView title = findViewById(R.id.tab_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getInstance().dpToPx(16));
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * The value is taken as raw pixels, not sp or dp, and the next onSelected or onDeselected call
     * resets it to 16dp.
     */
    public void setTextSize(int textSize) {
        TextView title = findViewById(R.id.tab_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * A null tab leaves the current title text and tag visibility unchanged.
     */
    public void setTab(SkinTab tab) {
        if (tab != null) {
            TextView title = findViewById(R.id.tab_title);
            title.setText(tab.getName());
            // Only the exact string "1" shows the tag. A null or any other value hides it with
            // GONE, so it takes up no layout space.
            findViewById(R.id.tab_tag).setVisibility("1".equals(tab.getIs_hot()) ? VISIBLE : GONE);
        }
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
