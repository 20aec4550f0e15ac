/*
 * A process-wide static map for handing objects between callers by key. put replaces any earlier
 * value for the same key.
 */
package com.lanrilor.bassbooster.support;

import java.util.HashMap;
import java.util.Map;

public class TempCache {
    private static final Map<String, Object> cache = new HashMap();

    /**
     * With isTake true the entry is removed, so a second take returns null. A missing key returns
     * null either way.
     */
    public static Object take(String cacheKey, boolean isTake) {
        if (isTake) {
            return cache.remove(cacheKey);
        }
        return cache.get(cacheKey);
    }

    public static void put(String cacheKey, Object obj) {
        cache.put(cacheKey, obj);
    }
}
