/*
 * Supplies the pages of a ViewPager and relays the pager's page-change events to each live page.
 * Position 0 is the trending feed, and outside wide mode position 1 is the show collection. Titles
 * are filled in the constructor, and the page count comes from them unless wide mode fixes it at
 * one. instantiateItem and destroyItem keep a map from position to the fragments currently
 * attached. The three listener callbacks walk that map and pass the selected fragment to pages
 * that implement the app's OnPageChangeListener.
 */
package com.velvera.videoapp.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.velvera.videoapp.R;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.ui.fragment.AbstractFeedFragment;
import com.velvera.videoapp.ui.fragment.BaseFragment;
import com.velvera.videoapp.ui.fragment.ShowCollectionFragment;
import com.velvera.videoapp.ui.fragment.TrendingFeedFragment;
import com.velvera.videoapp.ui.view.OnPageChangeListener;

import timber.log.Timber;

public final class ExploreFragmentPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Holds a fragment only between instantiateItem and destroyItem, so a page the pager has not
     * created, or has dropped, is absent.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    private final SparseArray<String> mFragmentTitles = new SparseArray<String>();
    private final boolean mIsWideMode;

    public ExploreFragmentPagerAdapter(Context context, FragmentManager fm, boolean isWideMode) {
        super(fm);
        Resources res = context.getResources();
        mFragmentTitles.put(0, res.getString(R.string.title_trending));

        mIsWideMode = isWideMode;
        // In wide mode only the trending title is stored, matching the count of one page.
        if (!mIsWideMode) {
            mFragmentTitles.put(1, res.getString(R.string.title_show_collection));
        }
    }

    @Override
    public Fragment getItem(int item) {
        BaseFragment fragment = null;
        // Positions other than 0 or 1 log an error and return null; getCount keeps the pager
        // within that range.
        switch (item) {
            case 0:
                fragment = TrendingFeedFragment.newInstance();
                break;
            case 1:
                fragment = ShowCollectionFragment.newInstance();
                break;
            default:
                Timber.e("Error no fragment for position " + item);
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment the FragmentManager already holds instead of
        // calling getItem, so the map is filled here rather than in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Feed pages have their callbacks cleared before leaving the map and being detached.
        if (object instanceof AbstractFeedFragment) {
            ((AbstractFeedFragment) object).setCallbacks(null);
        }
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mIsWideMode ? 1 : mFragmentTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // selectedFragment is null when the page at position is not currently instantiated, yet
        // every listening page still receives the call.
        Fragment selectedFragment = mFragments.get(position);
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment frag = mFragments.valueAt(i);
            if (frag instanceof OnPageChangeListener) {
                ((OnPageChangeListener) frag).onPageScrolled(selectedFragment,
                        positionOffset, positionOffsetPixels);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        Fragment selectedFragment = mFragments.get(position);
        UserStepLogger.logPageSelected(position, selectedFragment);
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment frag = mFragments.valueAt(i);
            if (frag instanceof OnPageChangeListener) {
                ((OnPageChangeListener) frag).onPageSelected(selectedFragment);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The scroll state is forwarded unchanged to every live page that listens.
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment frag = mFragments.valueAt(i);
            if (frag instanceof OnPageChangeListener) {
                ((OnPageChangeListener) frag).onPageScrollStateChanged(state);
            }
        }
    }
}
