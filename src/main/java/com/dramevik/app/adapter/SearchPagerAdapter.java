/*
 * Provides a two-page pager. Both pages are VideoSearchFragment instances created with page index
 * 0 or 1, and each is titled by VideoSearchFragment.getTitle using the stored context.
 */
package com.dramevik.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dramevik.app.fragments.VideoSearchFragment;

public class SearchPagerAdapter extends FragmentPagerAdapter {

    Context ctxt = null;

    public SearchPagerAdapter (Context ctxt, FragmentManager mgr) {
        super(mgr);
        this.ctxt = ctxt;
    }

    @Override
    public int getCount () {
        // The count is fixed at two, so getItem and getPageTitle are asked only for 0 and 1.
        return (2);
    }

    @Override
    public Fragment getItem (int position) {
        return (VideoSearchFragment.newInstance(position));
    }

    @Override
    public String getPageTitle (int position) {
        return (VideoSearchFragment.getTitle(ctxt, position));
    }

}
