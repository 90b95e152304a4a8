package se.mirolio.fakeriak.buckets;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values are kept in a concurrent map. A key that was never put gives null, and put replaces any
 * existing value.
 */
public class InMemoryBucket implements Bucket {

  private ConcurrentHashMap<String, String> concurrentHashMap;

  public InMemoryBucket() {
    this.concurrentHashMap = new ConcurrentHashMap<String, String>();
  }

  public void put(String key, String value) {
    concurrentHashMap.put(key, value);
  }

  public String get(String key) {
    return concurrentHashMap.get(key);
  }

  public void remove(String key) {
    concurrentHashMap.remove(key);
  }

}
