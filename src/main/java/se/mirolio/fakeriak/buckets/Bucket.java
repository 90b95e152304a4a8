/*
 * Contract for one bucket: storing, reading and removing string values by key.
 */
package se.mirolio.fakeriak.buckets;

public interface Bucket {

  public void put(String key, String value);

  public String get(String key);

  public void remove(String key);
}
