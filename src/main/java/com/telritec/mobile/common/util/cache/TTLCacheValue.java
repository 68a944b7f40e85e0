package com.telritec.mobile.common.util.cache;

import java.util.Date;

/**
 * A value of the {@link TTLCache} with the time it was put in the cache
 *
 * @param <V> The value of the cache
 */
public class TTLCacheValue<V> {

  private final V mValue;

  /**
   * Milliseconds, as Date.getTime(), taken when the value is made.
   */
  private final long mTimestamp;

  public TTLCacheValue(V value) {
    mValue = value;
    mTimestamp = new Date().getTime();
  }

  public V getValue() {
    return mValue;
  }

  public long getTimestamp() {
    return mTimestamp;
  }
}
