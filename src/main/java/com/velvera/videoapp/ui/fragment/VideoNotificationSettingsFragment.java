/*
 * Shows a settings screen for push notifications, with one switch for all shows and one switch per
 * show. The show list comes from VideoProvider, which is asked again on resume, on a network
 * reconnect or on a snackbar retry, but only while mNeedsReload is set. Each loaded show gets a
 * ShowNotificationPreference in the show category, keyed by the show's name. The all-shows switch
 * and the per-show switches keep each other in step through the two listener classes below.
 */
package com.velvera.videoapp.ui.fragment;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;
import com.velvera.videoapp.data.SnackbarErrorHandler;
import com.velvera.videoapp.data.VideoProvider;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.ShowCollection;
import com.velvera.videoapp.ui.preference.BFSwitchPreference;
import com.velvera.videoapp.ui.preference.ShowNotificationPreference;
import com.velvera.videoapp.util.PushNotificationUtils;

import java.util.List;

import timber.log.Timber;

public class VideoNotificationSettingsFragment extends BasePreferenceFragment {

    /**
     * Null until the first successful load. The all-shows listener does nothing while it is null.
     */
    private List<Show> mShows;
    /**
     * Starts true so the first onResume loads. It is cleared when a request is sent and set again
     * when the callback gets no usable data or an error.
     */
    private boolean mNeedsReload = true;

    private VideoProvider mVideoProvider;
    private VideoProviderCallback mProviderCallback;
    private ShowSelectionChangeListener mShowSelectionChangeListener;

    private PreferenceCategory mShowCategory;
    private SwitchPreference mAllShowSwitchPreference;

    /**
     * The snackbar's retry action reuses the normal load path, so it is also guarded by
     * mNeedsReload.
     */
    private SnackbarErrorHandler mErrorHandler = new SnackbarErrorHandler(this) {
        @Override
        public void onTryAgainClicked() {
            ensureShowSettingsIsLoaded();
        }
    };

    public static VideoNotificationSettingsFragment newInstance() {
        return new VideoNotificationSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPreferencesScreen();
    }

    /**
     * The all-shows switch is looked up here, so the XML must already be inflated by onCreate. The
     * selection listener made here is cleared in onDestroyView, so shows added after that get a
     * null listener.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            ListView listView = ButterKnife.findById(view, android.R.id.list);
            if (listView != null) {
                // Removes the ListView's divider lines between preferences.
                listView.setDivider(null);
            }
        }

        mAllShowSwitchPreference = (SwitchPreference) findPreference(getString(R.string.settings_key_all_shows));
        mAllShowSwitchPreference.setOnPreferenceChangeListener(new AllShowPreferenceChangeListener());
        mShowSelectionChangeListener = new ShowSelectionChangeListener();
        return view;
    }

    private void setupPreferencesScreen() {
        addPreferencesFromResource(R.xml.preference_video_notifications);
    }


    /**
     * Provider, callback and category are set here, before onResume, so the first load already has
     * somewhere to put the loaded preferences.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mVideoProvider = VideoProvider.getInstance(getActivity());
        mProviderCallback = new VideoProviderCallback();
        mShowCategory = (PreferenceCategory) findPreference(getString(R.string.settings_key_show_category));
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureShowSettingsIsLoaded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mShowSelectionChangeListener = null;
    }

    /**
     * Synchronized because resume, network changes and retry can all call it. Clearing the flag
     * stops repeated requests, and the callback turns it back on only on failure.
     */
    private synchronized void ensureShowSettingsIsLoaded() {
        if (mNeedsReload) {
            mErrorHandler.dismissSnackBarIfNeeded();
            mVideoProvider.getShowCollection(mProviderCallback);
            mNeedsReload = false;
        }
    }

    /**
     * When there is a change in network we will use that event to retry loading the list of shows if not loaded
     */
    @Override
    protected void onNetworkChange(@Nullable NetworkInfo info) {
        // Only a connected network triggers a retry. Disconnects and null info are ignored.
        if (info != null && info.isConnected()) {
            mErrorHandler.dismissSnackBarIfNeeded();
            ensureShowSettingsIsLoaded();
        }
    }

    /**
     * Updates the All Show & Switch preference to on when all show are selected (but only if its currently off),
     * or to off when not all shows are selected (but only if its currently on).
     */
    private class ShowSelectionChangeListener implements ShowNotificationPreference.OnShowSelectionChangeListener {

        @Override
        public void onShowSelected(boolean selected) {
            // For example, with 5 shows, unselecting any one while the all-shows switch is on
            // turns it off. Selecting the fifth of 5 while it is off turns it on.
            if (mAllShowSwitchPreference.isChecked()) {
                if (!selected) {
                    // setChecked does not go through the all-shows change listener, so this does
                    // not unsubscribe the other shows.
                    mAllShowSwitchPreference.setChecked(false);
                }
            } else {
                if (mShows.size() == PushNotificationUtils.getSubscribedShowCount()) {
                    mAllShowSwitchPreference.setChecked(true);
                }
            }
        }

    }

    /**
     * When all-show option is selected/deselected, we'll update all the shows' switches as well
     * and also register / deregister for push notification
     */
    private class AllShowPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // If shows have not loaded, the toggle is still accepted, but no switches change and
            // no subscriptions are made.
            if (mShows != null) {
                boolean isSubscribed = (Boolean) newValue;
                for (Show show : mShows) {
                    // Works because ShowNotificationPreference sets its key to the show's name.
                    BFSwitchPreference bfSwitchPreference =
                            (BFSwitchPreference)mShowCategory.findPreference(show.getName());
                    bfSwitchPreference.setChecked(isSubscribed);
                }

                // setChecked on each show does not fire that show's own listener, so the
                // subscription change is made here once for the whole list.
                if (isSubscribed) {
                    PushNotificationUtils.subscribe(mShows);
                } else {
                    PushNotificationUtils.unsubscribe(mShows);
                }
            }
            return true;
        }
    }

    private class VideoProviderCallback implements VideoProvider.Callback<ShowCollection> {

        @Override
        public void onDataRetrieved(ShowCollection data) {
            Context context = getActivity();
            // A missing collection, a missing list or a detached activity all count as failure, so
            // the next resume or reconnect loads again.
            if (data != null && data.getShows() != null && context != null) {
                mShows = data.getShows();
                for (Show show : mShows) {
                    ShowNotificationPreference pref = new ShowNotificationPreference(context, show);
                    mShowCategory.addPreference(pref);
                    // The listener is attached after the preference is added, so adding it
                    // triggers no selection callback.
                    pref.setOnShowSelectionChangeListener(mShowSelectionChangeListener);
                }
            } else {
                mNeedsReload = true;
            }
        }

        @Override
        public void onError(Throwable e) {
            mErrorHandler.handleError(e);
            Timber.e(e, "There was an error retrieving the list of shows");
            // Re-arms loading so a reconnect or retry can try again.
            mNeedsReload = true;
        }
    }
}
