// Part of the support-v13 stand-ins (not served at 23.x): what FragmentPagerAdapter and
// FragmentStatePagerAdapter share: the pending fragment transaction, committed when the pager
// finishes an update, the primary page's menu and visibility hints, and page-to-view matching.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shared by both fragment adapters: transaction() opens one transaction on demand, finishUpdate
 * commits it allowing state loss and runs it at once, and setPrimaryItem turns the new primary
 * fragment's menu and visible hint on and the previous one's off.
 */
abstract class FragmentAdapterBase extends PagerAdapter {
    final FragmentManager mFragmentManager;
    Fragment mPrimaryItem;
    private FragmentTransaction mTransaction;

    FragmentAdapterBase(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mPrimaryItem) {
            if (mPrimaryItem != null) {
                mPrimaryItem.setMenuVisibility(false);
                mPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    FragmentTransaction transaction() {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        return mTransaction;
    }
}
