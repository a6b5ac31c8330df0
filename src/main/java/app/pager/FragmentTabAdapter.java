/*
 * Pages through a list of fragments, with optional titles for a tab strip.
 */
package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页面适配器; 页面在 setUserVisibleHint 中加载, 所以使用 BEHAVIOR_SET_USER_VISIBLE_HINT
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, null);
    }

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // The one-argument super constructor is what gives the visible-hint behavior; passing a
        // different behavior would stop the setUserVisibleHint calls the pages rely on to load.
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem is not asked for a page.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing titles give null; for example, three fragments with two titles leave the third
        // tab untitled.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
