/*
 * Stand-in for AndroidX media2 (not served here): only what the SDK calls. A media item to play.
 */
package androidx.media2.common;

public class MediaItem {
}
