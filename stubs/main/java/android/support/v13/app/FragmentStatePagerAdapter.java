// Stand-in for support-v13's FragmentStatePagerAdapter (not served at 23.x): a PagerAdapter over
// framework fragments that removes a page's fragment when it leaves the pager and keeps its saved
// instance state, so the fragment getItem makes for that page again starts from that state.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends FragmentAdapterBase {
    private final SparseArray<Fragment> mFragments = new SparseArray<>();
    private final SparseArray<Fragment.SavedState> mSavedStates = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            fragment = getItem(position);
            Fragment.SavedState state = mSavedStates.get(position);
            if (state != null) {
                fragment.setInitialSavedState(state);
            }
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            mFragments.put(position, fragment);
            transaction().add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment.isAdded()) {
            mSavedStates.put(position, mFragmentManager.saveFragmentInstanceState(fragment));
        }
        mFragments.remove(position);
        transaction().remove(fragment);
    }
}
