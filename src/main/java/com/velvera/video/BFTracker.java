/*
 * Sends Google Analytics event hits for user actions in the app. The constructor creates one
 * tracker from a property looked up by key. Each public method then builds a single event with a
 * fixed category from the nested constant holder and an action string. Some events also carry a
 * label, such as a channel name, video URL, search term, next id or playback time.
 */
package com.velvera.video;

import android.content.Context;

import com.velvera.video.data.BuzzFeedProperties;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BFTracker {
    
    private Tracker mGATracker;
    
    /**
     * Builds the tracker once per instance from the property stored under gaTrackerID; every send
     * method below goes through it.
     */
    public BFTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        BuzzFeedProperties buzzfeedProperties = new BuzzFeedProperties(context);
        
        mGATracker = analytics.newTracker(buzzfeedProperties.getProperty("gaTrackerID"));
    }

    public void onBuzzFeedAppClick() {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.TV_HOME)
                .setAction("click:buzzfeed")
                .build());
    }

    public void onSearchClicked() {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.NAV)
                .setAction("click:search")
                .build());
    }

    /**
     * The channel name becomes the event label, so each channel is counted separately under the
     * same navigation action.
     */
    public void onChannelSwitch (String channelName) {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.NAV)
                .setAction("click:channel")
                .setLabel(channelName)
                .build());
    }

    public void onVideoClick (String videoUrl) {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.FEED)
                .setAction("click:video")
                .setLabel(videoUrl)
                .build());
    }

    public void onLastVideoClick () {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.TRANSITION)
                .setAction("click:you-just-watched")
                .build());
    }

    public void onNextVideoClick () {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.TRANSITION)
                .setAction("click:coming-up-next")
                .build());
    }

    /**
     * Uses the same click-prefixed action pattern as the user-triggered transitions; the label
     * carries the next id instead of a URL.
     */
    public void onNextVideoAutoLoad (String nextId) {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.TRANSITION)
                .setAction("click:auto-load")
                .setLabel(nextId)
                .build());
    }

    public void onSearchTerm(String term) {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.SEARCH)
                .setAction("search")
                .setLabel(term)
                .build());
    }

    /**
     * Shares the click:video action with onVideoClick; only the search category tells the two
     * apart in reports.
     */
    public void onSearchVideoClick (String videoUrl) {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.SEARCH)
                .setAction("click:video")
                .setLabel(videoUrl)
                .build());
    }

    /**
     * The hold flag picks between click and hold actions, and the played time is sent as its
     * decimal string: hold true with 4200 gives hold:skip-back labelled 4200.
     */
    public void onSkipBackDuringVideoPlayback(long timePlayed, boolean hold) {
        String action = (!hold) ? "click:skip-back" : "hold:skip-back";
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAYER)
                .setAction(action)
                .setLabel(timePlayed + "")
                .build());
    }

    public void onFastForwardDuringVideoPlayback(long timePlayed, boolean hold) {
        String action = (!hold) ? "click:fast-fwd" : "hold:fast-fwd";
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAYER)
                .setAction(action)
                .setLabel(timePlayed + "")
                .build());
    }

    /**
     * Takes the play flag before the time, the reverse of the skip methods' order; play false with
     * 900 sends click:pause labelled 900.
     */
    public void onPlayPauseDuringVideoPlayback(boolean play, long timePlayed) {
        String action = (play) ? "click:play" : "click:pause";
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAYER)
                .setAction(action)
                .setLabel(timePlayed + "")
                .build());
    }

    /**
     * Back and home share the player category and time label, differing only in action.
     */
    public void onBackPressedDuringVideoPlayback(long timePlayed) {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAYER)
                .setAction("click:back")
                .setLabel(timePlayed + "")
                .build());
    }

    public void onHomePressedDuringVideoPlayback(long timePlayed) {
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAYER)
                .setAction("click:home")
                .setLabel(timePlayed + "")
                .build());
    }

    /**
     * Category strings shared by every event; as compile-time constants they can be static inside
     * this inner class, and the private constructor keeps it from being instantiated.
     */
    private final class Category {
        private Category() {}

        final static String TV_HOME = "home";
        final static String NAV = "nav";
        final static String FEED = "feed";
        final static String TRANSITION = "transition";
        final static String SEARCH = "search";
        final static String PLAYER = "player";
    }
    
    private final class Screen {
        private Screen() {}
        
        final static String TV_HOME = "home";
        final static String SEARCH = "search";
        final static String HOME_SCREEN = "menu";
    }
}
