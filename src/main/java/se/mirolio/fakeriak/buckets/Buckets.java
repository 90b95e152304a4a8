/*
 * Contract for looking up and registering buckets under a bucket name.
 */
package se.mirolio.fakeriak.buckets;

public interface Buckets {

  public Bucket get(String bucketName);

  public void put(String bucketName, Bucket bucket);


}
