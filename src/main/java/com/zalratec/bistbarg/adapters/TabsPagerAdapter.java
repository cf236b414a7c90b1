/*
 * Feeds the currency screen's pager. The page count is the count passed in, each page is a new
 * CurrencyFragment built from its position, and its title is read from the array at that same
 * position. The titles array therefore needs at least count entries.
 */
package com.zalratec.bistbarg.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalratec.bistbarg.fragments.CurrencyFragment;

/**
 * Pager adapter of the currency screen: page i is a CurrencyFragment for position i, titled
 * titles[i].
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private final CharSequence[] titles;
    private final int count;

    public TabsPagerAdapter(FragmentManager fm, CharSequence[] titles, int count) {
        super(fm);
        this.titles = titles;
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        return CurrencyFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return count;
    }
}
