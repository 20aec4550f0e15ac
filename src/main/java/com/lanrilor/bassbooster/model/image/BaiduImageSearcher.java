/*
 * Builds an image search page URL for an album and extracts result image URLs from the returned
 * HTML, implementing ImageSearcher.
 */
package com.lanrilor.bassbooster.model.image;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduImageSearcher implements ImageSearcher {
    @Override
    public String buildSearchUrl(String artistName, String albumName) {
        // The query text is a fixed prefix, then the album name, then the artist name, joined by
        // spaces and URI-encoded as one parameter. The album comes first even though the parameter
        // order is artist, album.
        return String.format("http://image.baidu.com/search/index?tn=baiduimage&ipn=r&cl=2&lm=-1&st=-1&fm=result&word=%s", new Object[]{Uri.encode("专辑封面 " + albumName + " " + artistName)});
    }

    @Override
    public List<String> parseImageUrls(String html) {
        List<String> list = new ArrayList();
        if (html == null) {
            return list;
        }
        // Non-greedy, so each match ends at the first quote after the ObjURL key.
        Matcher matcher = Pattern.compile("(\"ObjURL\":\")(.*?)(\")").matcher(html);
        while (matcher.find()) {
            String group = matcher.group();
            // Cuts off the 10-character "ObjURL":" prefix and the closing quote, then drops
            // backslashes so escaped \/ becomes /. Matches of 30 characters or fewer, meaning URLs
            // of 19 characters or fewer, are skipped.
            if (group != null && group.length() > 30) {
                group = group.substring(10, group.length() - 1).replace("\\", "");
                list.add(group);
            }
        }
        return list;
    }
}
