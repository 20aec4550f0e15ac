package com.lanrilor.bassbooster.model.image;

import java.util.List;

public interface ImageSearcher {
    /**
     * Both implementations take the artist name first and the album name second. The query they
     * produce is parsed by parseImageUrls.
     */
    String buildSearchUrl(String str, String str2);

    List<String> parseImageUrls(String str);
}
