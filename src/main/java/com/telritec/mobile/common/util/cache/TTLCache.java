package com.telritec.mobile.common.util.cache;

import android.support.v4.util.LruCache;

import java.util.Date;

/**
 * TTLCache is an LRU cache whose values expire once they are older than the time to live
 *
 * @param <K> The key of the cache
 * @param <V> The value of the cache
 */
public class TTLCache<K, V> extends LruCache<K, TTLCacheValue<V>> {

  private static final String TAG = TTLCache.class.getSimpleName();

  /**
   * Milliseconds, compared with Date.getTime().
   */
  protected long mTimeToLive = 0;

  public TTLCache(int maxSize, long timeToLive) {
    super(maxSize);
    this.mTimeToLive = timeToLive;
  }


  /**
   * Retrieve the value get in cache if the cache has been found and is not valid anymore, erase the
   * cache data
   *
   * @param key the key of the cache
   * @return the value of the cache
   */
  public V getValue(K key) {

    TTLCacheValue<V> cacheValue = get(key);
    V value = null;

    long currentTime = new Date().getTime();
    /* If there is cached data find, create the object and check if the cache data isn't too old */
    if (cacheValue != null && ((cacheValue.getTimestamp() + mTimeToLive) >= currentTime)) {
      value = cacheValue.getValue();
    } else if (cacheValue != null && ((cacheValue.getTimestamp() + mTimeToLive) < currentTime)) {
      // If cache is too old removed it
      super.remove(key);
    }

    return value;
  }

  /**
   * Add a value to the cache, it expires once it is older than the time to live of the cache
   *
   * @param key the key of the cache
   * @param value the value of the cache
   */
  public void putValue(K key, V value) {
    // Replaces any earlier value for the key.
    put(key, new TTLCacheValue<V>(value));
  }
}
