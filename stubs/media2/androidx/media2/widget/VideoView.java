/*
 * Stand-in for AndroidX media2 (not served here): only what the SDK calls. A surface that shows
 * the player's video.
 */
package androidx.media2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.media2.player.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private MediaPlayer mPlayer;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPlayer(MediaPlayer player) {
        // The player gets the surface once it is created.
        mPlayer = player;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
    }
}
