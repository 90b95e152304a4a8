/*
 * Keeps buckets by name in a concurrent hash map. get returns null for a name that was never
 * registered, and put replaces any bucket already held under that name.
 */
package se.mirolio.fakeriak.buckets;

import java.util.concurrent.ConcurrentHashMap;

public class InMemoryBuckets implements Buckets {

  private ConcurrentHashMap<String, Bucket> concurrentHashMap;

  public InMemoryBuckets() {
    this.concurrentHashMap = new ConcurrentHashMap<String, Bucket>();
  }

  public Bucket get(String bucketName) {
    return concurrentHashMap.get(bucketName);
  }

  public void put(String bucketName, Bucket bucket) {
    concurrentHashMap.put(bucketName, bucket);
  }

}
