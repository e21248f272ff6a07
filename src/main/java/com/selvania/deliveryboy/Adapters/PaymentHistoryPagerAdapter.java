package com.selvania.deliveryboy.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selvania.deliveryboy.Fragments.Last10DaysFragment;
import com.selvania.deliveryboy.Fragments.YesterdayFragment;

/**
 * Pager with a fixed fragment per position: 0 is yesterday, every other position is the last 10
 * days.
 */
public class PaymentHistoryPagerAdapter extends FragmentPagerAdapter {
    CharSequence Titles[]; // Titles of the tabs, passed in when the adapter is created
    int NumbOfTabs; // Number of tabs, also passed in when the adapter is created
    boolean isFuel;


    /**
     * Titles must hold at least mNumbOfTabs entries, since getPageTitle indexes it for every
     * page.
     */
    public PaymentHistoryPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }


    @Override
    public Fragment getItem(int position) {

        // Each call creates a new fragment; FragmentPagerAdapter calls this only when no fragment
        // is already attached for the position.
        switch (position) {

            case 0:
                return new YesterdayFragment();
            default:
              return new Last10DaysFragment();

        }
    }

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
