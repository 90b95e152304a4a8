/*
 * Records keys under index values and returns the keys in a value range as JSON.
 */
package se.mirolio.fakeriak.index;

public interface Indexes {

  public String getKeysAsJsonString(String bucketName, String indexName, String indexValueA, String indexValueB);

  public void put(String bucketName, String indexName, String indexValue, String key);
}
