package app.ui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import app.util.ScreenUtils;

import e.a.a.a.h.a_2;

import e.a.a.a.h.d.e.e_2;

public class TabTextView extends e_2 {

    public TabTextView(Context context) {
        super(context);
    }

    @Override
    public void c(int index, int totalCount) {
        super.c(index, totalCount);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getInstance().dpToPx(16.0F));
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void d(int index, int totalCount, float percent, boolean leftToRight) {
        setTextColor(a_2.a(percent, n, t));
    }

    @Override
    public void a(int index, int totalCount) {
        super.a(index, totalCount);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getInstance().dpToPx(16.0F));
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void b(int index, int totalCount, float percent, boolean leftToRight) {
        setTextColor(a_2.a(percent, t, n));
    }

}
