/*
 * Keeps secondary indexes in memory as three nested maps, from bucket name to index name to index
 * value to a queue of keys, and answers range queries as JSON. put and getKeysAsJsonString both
 * reach the key queues through getBucketIndexValueSet, getBucketIndex and getBucket. These create
 * any missing level on demand, so even a query on an unknown bucket or index registers empty maps.
 * Each level is registered with putIfAbsent and then read back, so concurrent callers end up
 * sharing one map or queue.
 */
package se.mirolio.fakeriak.index;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.codehaus.jackson.map.ObjectMapper;

public class InMemoryIndexes implements Indexes {
  /**
   * Queues allow duplicates, so putting the same key twice under one value lists it twice in query
   * results.
   */
  private ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>>> indexBucketMap =
      new ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>>>();

  public String getKeysAsJsonString(String bucketName, String indexName, String indexValueA, String indexValueB) {
    List<String> keys = new LinkedList<String>();
    // With no end value the query becomes an exact match: from 'b' alone matches only index value
    // 'b'.
    if (indexValueB == null) {
      indexValueB = indexValueA;
    }
    for (String indexValue : getBucketIndex(bucketName, indexName).keySet()) {
      // Bounds are inclusive and compared as strings, not numbers: the range '10' to '2' includes
      // '15' but not '3', because '3' sorts after '2'.
      if (indexValueA.compareTo(indexValue) <= 0 && indexValueB.compareTo(indexValue) >= 0) {
        keys.addAll(getBucketIndexValueSet(bucketName, indexName, indexValue));
      }
    }
    // Sorting gives a fixed output order, since the iteration order of the concurrent map's keys
    // is not defined.
    Collections.sort(keys);
    ObjectMapper objectMapper = new ObjectMapper();
    try {
      // The public keys field is serialized, e.g. {"keys":["a","b"]}. Any serialization failure is
      // rethrown unchecked.
      return objectMapper.writeValueAsString(new KeyList(keys));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

  }

  public void put(String bucketName, String indexName, String indexValue, String key) {
    getBucketIndexValueSet(bucketName, indexName, indexValue).add(key);
  }

  /**
   * Gets the key queue for one index value, creating and registering an empty one if absent.
   * putIfAbsent keeps the first one registered when two requests create it at once.
   */
  private ConcurrentLinkedQueue<String> getBucketIndexValueSet(String bucketName, String indexName, String indexValue) {
    ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> bucketIndex = getBucketIndex(bucketName, indexName);
    ConcurrentLinkedQueue<String> indexSet = bucketIndex.get(indexValue);
    if (indexSet == null) {
      bucketIndex.putIfAbsent(indexValue, new ConcurrentLinkedQueue<String>());
      indexSet = bucketIndex.get(indexValue);
    }
    return indexSet;
  }

  private ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> getBucketIndex(String bucketName, String indexName) {
    ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>> bucket = getBucket(bucketName);
    ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> index = bucket.get(indexName);
    if (index == null) {
      bucket.putIfAbsent(indexName, new ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>());
      index = bucket.get(indexName);
    }
    return index;
  }

  private ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>> getBucket(
      String bucketName) {
    ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>> indexBucket =
        indexBucketMap.get(bucketName);
    if (indexBucket == null) {
      indexBucketMap.putIfAbsent(bucketName,
          new ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>>());
      indexBucket = indexBucketMap.get(bucketName);
    }
    return indexBucket;
  }
}
