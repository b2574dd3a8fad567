/*
 * Builds its view in code: a FrameLayout with one BFSpinner centred in it.
 */
package com.velvera.video.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvera.library.widget.BFSpinner;
import com.velvera.video.utils.Utils;

/**
 * A spinner in the middle of the screen while the first videos load.
 */
public class SpinnerFragment extends Fragment {
    public static final String TAG = SpinnerFragment.class.getSimpleName();

    /**
     * Converted to pixels for the screen density in onCreateView and used for both width and
     * height, so the spinner stays square at any density.
     */
    private static final int SPINNER_SIZE = 90; // dp

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        int size = Utils.convertDpToPixel(getActivity(), SPINNER_SIZE);
        layout.addView(new BFSpinner(getActivity()),
                new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return layout;
    }
}
