package com.velvera.videoapp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;

/**
 * Base class for preference Fragments. Delivers network connectivity changes while the Fragment is started.
 */
public class BasePreferenceFragment extends PreferenceFragment {

    /**
     * Same filter as BaseFragment's. This class extends PreferenceFragment, so it cannot inherit
     * from BaseFragment and repeats that logic.
     */
    public static final IntentFilter INTENT_FILTER_NETWORK_CHANGE = new IntentFilter() {
        {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
    };
    private NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop. The two calls must stay paired, or
        // unregistering throws or the receiver leaks.
        getActivity().registerReceiver(mNetworkChangeReceiver, INTENT_FILTER_NETWORK_CHANGE);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mNetworkChangeReceiver);
    }

    /**
     * Event callback for a change in network connectivity
     * @param networkInfo Info about the new state of connectivity (if connected or not)
     */
    protected void onNetworkChange(@Nullable NetworkInfo networkInfo) { /* no-op */}

    /* Private inner classes */

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when offline. Subclasses must handle a null argument.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            onNetworkChange(activeNetworkInfo);
        }
    }
}
