package se.mirolio.fakeriak.buckets;

/**
 * Holds string values under string keys for one named bucket.
 */
public interface Bucket {

  public void put(String index, String value);

  public String get(String index);

  public void remove(String index);
}
