/*
 * Drives one androidx media2 MediaPlayer that plays a single video from a URL. Callers set the
 * URL, then call prepare, whose listener fires on the main thread; a VideoView is attached later
 * through setVideoView. onPause and onResume save and restore the playback position. The
 * completion callback sets isComplete so that onResume does not restart a finished video. The
 * player is created in the constructor and closed by onDestroy, so an instance is not usable after
 * it is destroyed.
 */
package com.minevel.ads;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.AudioAttributesCompat;
import androidx.media2.common.MediaItem;
import androidx.media2.common.SessionPlayer;
import androidx.media2.common.UriMediaItem;
import androidx.media2.player.MediaPlayer;
import androidx.media2.player.PlaybackParams;
import androidx.media2.widget.VideoView;

/**
 * The VideoController is responsible for controlling videos as controlling underlying native AndroidX
 * MediaPlayer.
 *
 */
public class VideoController {
    private final MediaPlayer mediaPlayer;
    private final Context context;
    /**
     * Set to true only by the completion callback and never reset, so once the video finishes,
     * onResume will never call play again.
     */
    boolean isComplete = false;
    /**
     * The value -1 means no pause has happened yet; because onResume seeks only when the value is
     * above 0, a pause at position 0 also skips the seek.
     */
    private long seekerPositionOnPause = -1;

    public VideoController(Context context) {
        mediaPlayer = new MediaPlayer(context);
        this.context = context;
    }

    /**
     * Applies normal speed, media-usage movie audio attributes and full volume; it is also run
     * again after playback completes.
     */
    public void init() {
        PlaybackParams playbackParams = new PlaybackParams.Builder()
                .setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_DEFAULT)
                .setSpeed(1.0f)
                .build();
        this.mediaPlayer.setPlaybackParams(playbackParams);

        AudioAttributesCompat audioAttrs = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE)
                .build();
        this.mediaPlayer.setAudioAttributes(audioAttrs);

        this.mediaPlayer.setPlayerVolume(1);
    }

    public void prepare(@Nullable final OnPreparedListener preparedListener) {
        if (preparedListener == null) {
            // With no listener, preparation still starts, but its result is ignored.
            this.mediaPlayer.prepare();
        } else {
            // The prepare future's listener runs when the future completes, on the main executor,
            // whether or not preparation succeeded.
            this.mediaPlayer.prepare().addListener(new Runnable() {
                @Override
                public void run() {
                    preparedListener.onPrepared();
                }
            }, ContextCompat.getMainExecutor(context));
        }
    }

    public void setStateListener(final OnStateListener stateListener) {
        this.mediaPlayer.registerPlayerCallback(ContextCompat.getMainExecutor(context), new MediaPlayer.PlayerCallback() {
            @Override
            public void onPlaybackCompleted(@NonNull SessionPlayer player) {
                super.onPlaybackCompleted(player);
                isComplete = true;
                // Re-running init restores volume 1 before the listener is told, undoing any
                // earlier setPlayerVolume call.
                init();
                stateListener.onPlaybackCompleted();
            }

            @Override
            public void onError(@NonNull MediaPlayer mp, @NonNull MediaItem item, int what, int extra) {
                super.onError(mp, item, what, extra);
                stateListener.onError();
            }
        });
    }

    public void onResume() {
        // For example, a pause at 12000 ms seeks back to the closest frame at 12000 ms before
        // playing resumes.
        if (seekerPositionOnPause > 0) {
            this.mediaPlayer.seekTo(seekerPositionOnPause, MediaPlayer.SEEK_CLOSEST);
        }
        if (!isComplete) {
            this.mediaPlayer.play();
        }
    }

    public void onPause() {
        // The position must be read before pausing so that onResume can seek back to it.
        seekerPositionOnPause = this.mediaPlayer.getCurrentPosition();
        this.mediaPlayer.pause();
    }

    public void onDestroy() {
        this.mediaPlayer.close();
    }

    public void setVideoView(VideoView  videoView) {
        videoView.setPlayer(this.mediaPlayer);
    }

    public void setVideoUrl(String url) {
        Uri uri = Uri.parse(url);
        UriMediaItem mediaItem = new UriMediaItem.Builder(uri).build();
        // This replaces the player's media item, so prepare has to be called after it and not
        // before.
        this.mediaPlayer.setMediaItem(mediaItem);
    }

    public void setPlayerVolume (float vol) {
        this.mediaPlayer.setPlayerVolume(vol);
    }

    public long getCurrentPosition() {
        return this.mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return this.mediaPlayer.getDuration();
    }

    interface OnStateListener {
        void onError();
        void onPlaybackCompleted();
    }

    interface OnPreparedListener {
        void onPrepared();
    }
}
