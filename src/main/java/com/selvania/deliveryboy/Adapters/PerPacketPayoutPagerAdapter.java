package com.selvania.deliveryboy.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selvania.deliveryboy.Fragments.WeeklyPayout;
import com.selvania.deliveryboy.Fragments.YesterdayPayout;

/**
 * Pages yesterday's payout at position 0 and the weekly payout at every other position.
 */
public class PerPacketPayoutPagerAdapter extends FragmentPagerAdapter {

    boolean isFuel;
    CharSequence[] Titles;
    int NumbOfTabs;

    /**
     * The tab count is taken as given; it must not exceed the length of the titles array, or
     * getPageTitle throws for the extra positions.
     */
    public PerPacketPayoutPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }


    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; the pager only asks for one when it has no cached
        // fragment for that position.
        if (position == 0) {

            return new YesterdayPayout();

        } else {

            return new WeeklyPayout();

        }

    }

    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
