/*
 * Plain mutable holder of public fields describing the embedded player's video, screen, audio and
 * position state for analytics, with zero, null or false defaults and no behaviour.
 */
package com.velvera.videoapp.data;

import com.velvera.videoapp.data.model.ShowCollection;
import com.velvera.videoapp.data.model.Video;

/**
 * @hide
 *
 * A class used for analytics collection for the embedded player.
 */
public class PlayerMetaData
{
    public int positionInFeed = 0;
    public Video selectedVideo = null;
    public ShowCollection showCollection = null;
    public String screenNameVideoView = null;
    public String screenNameVideoViewSegment = null;
    public int volumeLevel = 0;
    public long startingPositionInVideo = 0;
    public long endingPositionInVideo = 0;
    public boolean isAudioMuted = false;
    public boolean isPlaying = false;
    public long bitrate = 0;
    public long videoTs = 0;
}
