/*
 * A plain holder that bundles the parsed ad configuration, screen orientation, overlay view, video
 * controller and event listener into one object. Its fields are public and mutable, and the
 * constructor only assigns them.
 */
package com.minevel.ads.video;

import com.minevel.ads.VideoController;
import com.minevel.ads.VideoInterstitialActivity;

/**
 * This contains all the arguments needed in the Video Activity.
 * */
public class VideoActivityArgs {
    public VastAdConfiguration vastAdConfiguration;
    public VideoController videoController;
    public PlayerOverlayLayout overlayLayout;
    public VideoInterstitialActivity.EventListener eventListener;
    public int orientation;

    public VideoActivityArgs(
            VastAdConfiguration vastAdConfiguration,
            int orientation,
            PlayerOverlayLayout overlayLayout,
            VideoController videoController,
            VideoInterstitialActivity.EventListener eventListener
    ) {
        this.vastAdConfiguration = vastAdConfiguration;
        this.orientation = orientation;
        this.overlayLayout = overlayLayout;
        this.videoController = videoController;
        this.eventListener = eventListener;
    }
}
