package com.renlemex.renlemex.utils;

import android.net.Uri;

import java.util.List;

public class YouTubeUtils {

    /**
     * Hosts containing "youtube.com" give the "v" query parameter, and hosts containing "youtu.be"
     * give the first path segment. Any other host, a missing host, a missing value or a parse
     * error returns null.
     */
    public static String getVideoIdFromUrl(String url) {
        String videoId = null;
        try {
            Uri uri = Uri.parse(url);
            if(uri != null && uri.getHost() != null) {
                if (uri.getHost().contains("youtube.com")) {
                    videoId = uri.getQueryParameter("v");
                } else if (uri.getHost().contains("youtu.be")) {
                    List<String> segments = uri.getPathSegments();
                    if (segments.size() > 0) {
                        videoId = segments.get(0);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return videoId;
    }
}
