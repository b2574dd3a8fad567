/*
 * Keeps its own list of the offset listeners registered through the usual add and remove calls.
 * notifyOnOffsetChanged can then send any offset to all of them on demand, besides the
 * notifications the base class sends itself.
 */
package com.velvera.videoapp.showdetail;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * An AppBarLayout whose offset listeners can be told of an offset that AppBarController applies
 * itself, outside the default behavior.
 */
public class AppBarLayoutEx extends AppBarLayout {
    private final List<OnOffsetChangedListener> mListeners = new ArrayList<>();

    public AppBarLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        super.addOnOffsetChangedListener(listener);
        // Null and repeated listeners are left out of the copy, so a listener added twice gets one
        // call per notifyOnOffsetChanged.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeOnOffsetChangedListener(OnOffsetChangedListener listener) {
        super.removeOnOffsetChangedListener(listener);
        mListeners.remove(listener);
    }

    public void notifyOnOffsetChanged(int offset) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onOffsetChanged(this, offset);
        }
    }
}
