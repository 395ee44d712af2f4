/*
 * Builds the path of the feed cache file and reads text assets into one string.
 */
package com.renlemex.renlemex.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    private static final String FEED_CACHE_FILE_LOCATION = "feedcache.json";

    /**
     * The file lives in the app's cache directory, which the system may clear.
     */
    public static String getFeedCacheFileLocation(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/" + FEED_CACHE_FILE_LOCATION;
    }

    public static String readFileFromAssets(Context context, String fileLocation) {
        try {
            InputStream is = context.getAssets().open(fileLocation);
            // No charset is given, so the platform default charset decodes the asset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            String prefix = "";
            // Lines are joined with "\n" and no trailing newline. Each readLine strips "\r\n" or
            // "\n", so line endings come out normalised.
            while ((line = reader.readLine()) != null) {
                sb.append(prefix).append(line);
                prefix = "\n";
            }
            reader.close();
            is.close();
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns null when the asset is missing or cannot be read.
        return null;
    }
}
