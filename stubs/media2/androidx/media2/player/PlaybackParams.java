/*
 * Stand-in for AndroidX media2 (not served here): only what the SDK calls. Playback speed and
 * audio fallback mode.
 */
package androidx.media2.player;

/**
 * Carries a fallback mode and a speed; the builder starts from the default mode and speed 1.0.
 */
public final class PlaybackParams {

    public static final int AUDIO_FALLBACK_MODE_DEFAULT = android.media.PlaybackParams.AUDIO_FALLBACK_MODE_DEFAULT;

    final int mAudioFallbackMode;
    final float mSpeed;

    PlaybackParams(int audioFallbackMode, float speed) {
        mAudioFallbackMode = audioFallbackMode;
        mSpeed = speed;
    }

    public static final class Builder {

        private int mAudioFallbackMode = AUDIO_FALLBACK_MODE_DEFAULT;
        private float mSpeed = 1.0f;

        public Builder setAudioFallbackMode(int audioFallbackMode) {
            mAudioFallbackMode = audioFallbackMode;
            return this;
        }

        public Builder setSpeed(float speed) {
            mSpeed = speed;
            return this;
        }

        public PlaybackParams build() {
            return new PlaybackParams(mAudioFallbackMode, mSpeed);
        }
    }
}
