package se.mirolio.fakeriak.buckets;

/**
 * Maps bucket names to buckets. The handlers create missing buckets when they are first used.
 */
public interface Buckets {

  public Bucket get(String index);

  public void put(String bucketName, Bucket bucket);


}
