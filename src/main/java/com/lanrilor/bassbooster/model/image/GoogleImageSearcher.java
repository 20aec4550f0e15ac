/*
 * Builds an image search page URL for an album and extracts every double-quoted src attribute
 * beginning with http from the returned HTML.
 */
package com.lanrilor.bassbooster.model.image;

import android.net.Uri;

import com.lb.library.LibraryConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleImageSearcher implements ImageSearcher {
    @Override
    public String buildSearchUrl(String artistName, String albumName) {
        // The query is "album", the album name and the artist name, space-separated and
        // URI-encoded.
        return String.format("https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=%s", new Object[]{Uri.encode("album " + albumName + " " + artistName)});
    }

    @Override
    public List<String> parseImageUrls(String html) {
        // Logged before the null check, so a null page logs as data:null.
        LibraryConfig.log("data:" + html);
        List<String> list = new ArrayList();
        if (html == null) {
            return list;
        }
        Matcher matcher = Pattern.compile("(src=\"http)(.*?)(\")").matcher(html);
        while (matcher.find()) {
            String group = matcher.group();
            // Cutting the 5-character src=" prefix and the closing quote leaves the URL starting
            // at http. Matches of 20 characters or fewer, meaning URLs of 14 characters or fewer,
            // are dropped.
            if (group != null && group.length() > 20) {
                group = group.substring(5, group.length() - 1);
                list.add(group);
            }
        }
        return list;
    }
}
