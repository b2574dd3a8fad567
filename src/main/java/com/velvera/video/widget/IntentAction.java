package com.velvera.video.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Action;

/**
 * The IntentAction is used to pass an intent to be fired when an action is clicked
 */
public class IntentAction extends Action {

    /**
     * Null until setIntent is called, so getIntent can return null.
     */
    private Intent mIntent;

    // constructors match those of Action
    
    public IntentAction(long id) {
        super(id);
    }

    public IntentAction(long id, CharSequence label) {
        super(id, label);
    }

    public IntentAction(long id, CharSequence label1, CharSequence label2) {
        super(id, label1, label2);
    }

    public IntentAction(long id, CharSequence label1, CharSequence label2, Drawable icon) {
        super(id, label1, label2, icon);
    }    
    
    /**
     * The intent is stored as given and not copied, so later changes to it show through getIntent.
     */
    public void setIntent(Intent intent) {
        mIntent = intent;    
    }
    
    public Intent getIntent() {
        return mIntent;
    }
}
