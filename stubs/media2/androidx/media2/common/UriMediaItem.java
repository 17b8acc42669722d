/*
 * Stand-in for AndroidX media2 (not served here): only what the SDK calls. A media item read from a URI.
 */
package androidx.media2.common;

import android.net.Uri;

public class UriMediaItem extends MediaItem {

    private final Uri mUri;

    UriMediaItem(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public static final class Builder {

        private final Uri mUri;

        public Builder(Uri uri) {
            mUri = uri;
        }

        public UriMediaItem build() {
            return new UriMediaItem(mUri);
        }
    }
}
