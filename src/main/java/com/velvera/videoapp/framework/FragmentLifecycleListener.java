/*
 * Callbacks a fragment relays at pause, resume, view destruction and destruction, so that
 * collaborators can follow its lifecycle.
 */
package com.velvera.videoapp.framework;

import android.app.Fragment;
import android.support.annotation.NonNull;

public interface FragmentLifecycleListener {
    void onFragmentPause(@NonNull Fragment fragment);
    void onFragmentResume(@NonNull Fragment fragment);
    void onFragmentDestroyView(@NonNull Fragment fragment);
    void onFragmentDestroy(@NonNull Fragment fragment);
}
