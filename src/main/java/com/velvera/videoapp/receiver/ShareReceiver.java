/*
 * Handles the broadcast sent after the user picks a target in the system share sheet, and reports
 * that share to analytics. It reads the chosen app's component from the intent extras, then pulls
 * video, screen and button details carried in the same intent. It passes them to the analytics
 * singleton with a fixed share_sheet source label. Nothing is tracked when the extras or the
 * chosen component are absent.
 */
package com.velvera.videoapp.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.velvera.videoapp.analytics.Analytics;

import timber.log.Timber;

public class ShareReceiver extends BroadcastReceiver {

    /**
     * The chosen-component extra belongs to API 22. When it is missing, the null check below ends
     * the method without tracking anything.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName component;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            component = (ComponentName) extras.get(Intent.EXTRA_CHOSEN_COMPONENT);
            if (component != null) {
                // The class name of the chosen activity, not its package name, is reported as the
                // share target.
                String sharedto = component.getClassName();
                String videoShared = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
                Timber.d("Video "+videoShared+" was shared using "+ sharedto);

                String videoId= intent.getExtras().getString("com.velvera.video.extra.VIDEO_ID");
                String videoName= intent.getExtras().getString("com.velvera.video.extra.VIDEO_NAME");
                intent.getExtras().getLong("com.velvera.video.extra.VIDEO_LENGTH");
                intent.getExtras().getString("com.velvera.video.extra.SHOW_ID");
                intent.getExtras().getString("com.velvera.video.extra.SHOW_TITLE");
                intent.getExtras().getInt("com.velvera.video.extra.FEED_POSITION");
                String screenType= intent.getExtras().getString("com.velvera.video.extra.SCREEN_TYPE");
                // This is read straight from the intent with a default of 0, so a missing
                // timestamp is reported as play position 0.
                long currentPlayPosition = intent.getLongExtra("key_video_ts", 0l);
                String shareBtnLocation= intent.getExtras().getString("com.velvera.video.extra.SHARE_BUTTON_LOCATION");
                // Only the chosen class, video id, name, screen type, play position and button
                // location reach the analytics call, along with the fixed source label.
                Analytics.getInstance().trackActionShareEvent(sharedto, videoId, videoName, screenType, currentPlayPosition, shareBtnLocation,
                        "share_sheet");
            }
        }
    }
}
