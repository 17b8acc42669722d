/*
 * Stand-in for AndroidX media2 (not served here): only what the SDK calls. A player and its
 * callbacks.
 */
package androidx.media2.common;

public abstract class SessionPlayer {

    public abstract static class PlayerCallback {
        public void onPlaybackCompleted(SessionPlayer player) {
        }
    }
}
