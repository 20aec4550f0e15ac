/*
 * Pairs a search URL builder with a parser that pulls image URLs out of the fetched HTML.
 */
package com.lanrilor.bassbooster.model.image;

import java.util.List;

public interface ImageSearcher {
    String buildSearchUrl(String artistName, String albumName);

    List<String> parseImageUrls(String html);
}
