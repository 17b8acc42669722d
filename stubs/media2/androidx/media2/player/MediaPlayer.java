/*
 * Stand-in for AndroidX media2 (not served here): only what the SDK calls. Playback is handed to
 * Android's android.media.MediaPlayer; callbacks run on the executor they were registered with.
 */
package androidx.media2.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.view.Surface;

import androidx.media.AudioAttributesCompat;
import androidx.media2.common.MediaItem;
import androidx.media2.common.SessionPlayer;
import androidx.media2.common.UriMediaItem;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Plays a URI media item through Android's own MediaPlayer and sends completion and error events
 * to each registered callback on the executor given with it. Preparation is asynchronous; until it
 * succeeds, play() only reports an error, and position, duration, seek and pause give 0 or do
 * nothing. Playback params wait in a field until play() applies them.
 */
public class MediaPlayer extends SessionPlayer {

    public static final int SEEK_CLOSEST = android.media.MediaPlayer.SEEK_CLOSEST;

    public abstract static class PlayerCallback extends SessionPlayer.PlayerCallback {
        public void onError(MediaPlayer mp, MediaItem item, int what, int extra) {
        }
    }

    private final Context mContext;
    private final android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();
    private final Map<PlayerCallback, Executor> mCallbacks = new LinkedHashMap<>();
    private MediaItem mMediaItem;
    private PlaybackParams mPlaybackParams;
    private SettableFuture<Void> mPrepareFuture;
    private boolean mIsPrepared = false;
    private boolean mIsClosed = false;

    public MediaPlayer(Context context) {
        mContext = context;
        mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                for (final Map.Entry<PlayerCallback, Executor> entry : mCallbacks.entrySet()) {
                    entry.getValue().execute(new Runnable() {
                        @Override
                        public void run() {
                            entry.getKey().onPlaybackCompleted(MediaPlayer.this);
                        }
                    });
                }
            }
        });
        mPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                notifyError(what, extra);
                return true;
            }
        });
    }

    public void setMediaItem(MediaItem item) {
        mMediaItem = item;
        try {
            mPlayer.setDataSource(mContext, ((UriMediaItem) item).getUri());
        } catch (IOException e) {
            // prepare() then fails, as the player has no source.
        }
    }

    /**
     * The future completes when preparation ends, whether it succeeded or failed; a failure also
     * reaches the callbacks' onError.
     */
    public ListenableFuture<Void> prepare() {
        mPrepareFuture = SettableFuture.create();
        mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mIsPrepared = true;
                mPrepareFuture.set(null);
            }
        });
        try {
            mPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            notifyError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
        }
        // The future holds no result, so a failed preparation completes it just as success does;
        // media2's own prepare() gives a PlayerResult whose code tells them apart.
        return mPrepareFuture;
    }

    public void registerPlayerCallback(Executor executor, PlayerCallback callback) {
        mCallbacks.put(callback, executor);
    }

    public void play() {
        if (!mIsPrepared) {
            notifyError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        if (mPlaybackParams != null) {
            mPlayer.setPlaybackParams(new android.media.PlaybackParams()
                    .setAudioFallbackMode(mPlaybackParams.mAudioFallbackMode)
                    .setSpeed(mPlaybackParams.mSpeed));
            mPlaybackParams = null;
        }
        mPlayer.start();
    }

    public void pause() {
        if (mIsPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void seekTo(long position, int mode) {
        if (mIsPrepared) {
            mPlayer.seekTo(position, mode);
        }
    }

    public long getCurrentPosition() {
        return mIsPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mIsPrepared ? mPlayer.getDuration() : 0;
    }

    /**
     * Taken when playback next starts.
     */
    public void setPlaybackParams(PlaybackParams playbackParams) {
        mPlaybackParams = playbackParams;
    }

    public void setAudioAttributes(AudioAttributesCompat attributes) {
        mPlayer.setAudioAttributes((AudioAttributes) attributes.unwrap());
    }

    public void setPlayerVolume(float volume) {
        mPlayer.setVolume(volume, volume);
    }

    public void setSurface(Surface surface) {
        if (!mIsClosed) {
            mPlayer.setSurface(surface);
        }
    }

    public void close() {
        mIsClosed = true;
        mPlayer.release();
    }

    private void notifyError(final int what, final int extra) {
        if (mPrepareFuture != null) {
            mPrepareFuture.set(null);
        }
        for (final Map.Entry<PlayerCallback, Executor> entry : mCallbacks.entrySet()) {
            entry.getValue().execute(new Runnable() {
                @Override
                public void run() {
                    entry.getKey().onError(MediaPlayer.this, mMediaItem, what, extra);
                }
            });
        }
    }
}
