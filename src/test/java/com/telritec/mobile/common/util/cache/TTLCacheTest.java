/*
 * Stores one entry in a TTLCache built with 10 and 100, reads it back and a missing key as null,
 * then after 200 ms expects the entry to read as null and the cache to report size 0.
 */
package com.telritec.mobile.common.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TTLCacheTest {

    @Test
    public void valueIsGivenUntilItsTimeToLiveThenDropped() throws Exception {
        TTLCache<String, String> cache = new TTLCache<>(10, 100);
        cache.putValue("tags", "v1");
        assertEquals("v1", cache.getValue("tags"));
        assertNull(cache.getValue("other"));

        Thread.sleep(200);
        assertNull(cache.getValue("tags"));
        assertEquals(0, cache.size());
    }
}
