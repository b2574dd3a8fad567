/*
 * Base for the app's Fragments that passes lifecycle events on to registered listeners, forwards
 * system UI and footer overlay requests to the host Activity, and reports network connectivity
 * changes while the Fragment is started. onAttach keeps the Activity as a SystemUiActionListener
 * and/or ViewOverlayInterface, and onDetach drops both references. Outside that window the
 * forwarding methods do nothing or return fixed defaults. A NetworkChangeReceiver is registered in
 * onStart and unregistered in onStop. Each broadcast it gets calls the overridable onNetworkChange
 * hook with the current active network info.
 */
package com.velvera.videoapp.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvera.android.buzzfeedvideoplayer.util.SystemUiHelper;
import com.velvera.videoapp.framework.FragmentLifecycleListener;
import com.velvera.videoapp.util.SystemUiActionListener;
import com.velvera.videoapp.util.ViewOverlayInterface;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract class for Fragments that are often used in our application. This class will manage:
 *  1. Delivering callbacks from the Fragment's lifecycle to objects who care about it
 *  2. Note if the device's configuration is Wide Mode or not
 */
public abstract class BaseFragment extends Fragment implements SystemUiActionListener, ViewOverlayInterface {

    // Informs the activity that this Fragment's view has been created
    public interface Listener {
        void onFragmentViewCreated(Fragment fragment);
    }

    /**
     * One static filter shared by every instance. The instance initializer adds the single
     * connectivity-change action, so the receiver only hears connectivity broadcasts.
     */
    public static final IntentFilter INTENT_FILTER_NETWORK_CHANGE = new IntentFilter() {
        {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
    };

    /**
     * Copy-on-write, so a listener can register or unregister itself during one of the loops below
     * without a ConcurrentModificationException. Each loop walks the snapshot taken when it
     * started.
     */
    private CopyOnWriteArrayList<FragmentLifecycleListener> mLifecycleListeners = new CopyOnWriteArrayList<>();
    private SystemUiActionListener mSystemUiActionListener;
    private ViewOverlayInterface mViewOverlayInterface;
    /**
     * Created with the Fragment and reused across every start/stop cycle, so the unregister call
     * in onStop gets the same object that onStart registered.
     */
    private NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity may implement either interface, both or neither. Whatever it does not
        // implement stays null, and the matching forwarding methods then fall back.
        if (activity instanceof SystemUiActionListener) {
            mSystemUiActionListener = (SystemUiActionListener) activity;
        }

        if (activity instanceof ViewOverlayInterface) {
            mViewOverlayInterface = (ViewOverlayInterface) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is told only once the Activity exists, and only if it implements Listener.
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onFragmentViewCreated(this);
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so no request is forwarded to an Activity this Fragment is
        // leaving.
        mSystemUiActionListener = null;
        mViewOverlayInterface = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each listener is told after the framework's own pause handling, in registration order.
        // The same holds for resume, destroy-view and destroy below.
        for (FragmentLifecycleListener lifecycleListener : mLifecycleListeners) {
            lifecycleListener.onFragmentPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (FragmentLifecycleListener lifecycleListener : mLifecycleListeners) {
            lifecycleListener.onFragmentResume(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (FragmentLifecycleListener lifecycleListener : mLifecycleListeners) {
            lifecycleListener.onFragmentDestroyView(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (FragmentLifecycleListener lifecycleListener : mLifecycleListeners) {
            lifecycleListener.onFragmentDestroy(this);
        }
    }

    /* SystemUiActionListener callbacks */

    @Override
    public void requestSystemUiAction(SystemUiAction action) {
        // Requests made while detached are dropped silently.
        if (mSystemUiActionListener != null) {
            mSystemUiActionListener.requestSystemUiAction(action);
        }
    }

    @Override
    public void registerSystemUiListener(SystemUiHelper.OnVisibilityChangeListener visibilityChangeListener) {
        if (mSystemUiActionListener != null) {
            mSystemUiActionListener.registerSystemUiListener(visibilityChangeListener);
        }
    }

    @Override
    public void unregisterSystemUiListener(SystemUiHelper.OnVisibilityChangeListener visibilityChangeListener) {
        // A null listener is never forwarded, so callers may pass one that was never created.
        if (mSystemUiActionListener != null && visibilityChangeListener != null) {
            mSystemUiActionListener.unregisterSystemUiListener(visibilityChangeListener);
        }
    }

    @Override
    public boolean isSystemUiVisible() {
        // With no host listener, the system UI is reported as visible.
        return mSystemUiActionListener != null ? mSystemUiActionListener.isSystemUiVisible() : true;
    }

    @Override
    public void requestFooterVisibility(boolean visibility) {
        if (mViewOverlayInterface != null) {
            mViewOverlayInterface.requestFooterVisibility(visibility);
        }
    }

    @Override
    public boolean isFooterViewVisible() {
        // With no overlay host, the footer is reported as hidden.
        return mViewOverlayInterface != null ? mViewOverlayInterface.isFooterViewVisible() : false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so broadcasts only arrive between start and
        // stop.
        getActivity().registerReceiver(mNetworkChangeReceiver, INTENT_FILTER_NETWORK_CHANGE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver must still be registered here. This relies on onStart having run first.
        getActivity().unregisterReceiver(mNetworkChangeReceiver);
    }

    /* Protected methods */

    /**
     * Returns the current configuration mode.
     * @return boolean -- true if landscape mode, false otherwise
     */
    protected boolean isWideMode() {
        // Wide mode here simply means landscape orientation. A portrait tablet is not wide.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void registerLifecycleListener(FragmentLifecycleListener lifecycleListener) {
        // Duplicates are ignored, so a listener registered twice is still called only once per
        // event.
        if (!mLifecycleListeners.contains(lifecycleListener)) {
            mLifecycleListeners.add(lifecycleListener);
        }
    }

    protected void unregisterLifecycleListener(FragmentLifecycleListener lifecycleListener) {
        // A listener that is not registered is ignored.
        if (mLifecycleListeners != null && mLifecycleListeners.contains(lifecycleListener)) {
            mLifecycleListeners.remove(lifecycleListener);
        }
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
            // The active network info can be null when no network is active. That is why the hook
            // takes a @Nullable argument.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            onNetworkChange(activeNetworkInfo);
        }
    }
}
