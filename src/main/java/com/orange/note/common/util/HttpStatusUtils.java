/*
 * A single switch lookup covers sixteen common codes across the 2xx, 3xx, 4xx and 5xx classes,
 * with no state kept between calls.
 */
package com.orange.note.common.util;

/**
 * Standard HTTP reason phrases, for responses that arrive without one.
 */
public final class HttpStatusUtils {
    private HttpStatusUtils() {
    }

    public static String getReasonPhrase(int code) {
        switch (code) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 206: return "Partial Content";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Gateway Timeout";
            // Any unlisted code, including valid ones such as 418 or 429, gives "Unknown" rather
            // than null, so callers always get a string.
            default: return "Unknown";
        }
    }
}
