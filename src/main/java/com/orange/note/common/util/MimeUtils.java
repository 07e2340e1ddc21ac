package com.orange.note.common.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME types and extensions of URLs, for the WebView's local resources.
 */
public final class MimeUtils {
    private MimeUtils() {
    }

    /** The lower-case extension of the URL's last path segment, or "" when it has none. */
    public static String extractExtension(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment == null || segment.lastIndexOf('.') < 0) {
            return "";
        }
        return segment.substring(segment.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** The MIME type the system knows for the URL's extension, or null. */
    public static String getMimeTypeFromUrl(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extractExtension(url));
    }
}
