/*
 * Supplies the two pages of a ViewPager: position 0 is InfroFragment and any other position is
 * ChaptersFragment, and the tab titles follow the same split.
 */
package com.zalbenor.mangamania.mangareader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalbenor.mangamania.mangareader.fragment.ChaptersFragment;
import com.zalbenor.mangamania.mangareader.fragment.InfroFragment;

/**
 * The details screen's tabs: Info, then Chapters.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {

    public SectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getCount limits positions to 0 and 1, so the fallthrough serves only position 1.
        if (position == 0) {
            return new InfroFragment();
        }
        return new ChaptersFragment();
    }

    @Override
    public int getCount() {
        // This count must match the two branches in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Info" : "Chapters";
    }
}
