/*
 * Serves DELETE by removing the path's key from its bucket. It writes nothing to the response
 * body, and getBucket creates the bucket first if the name is unknown.
 */
package se.mirolio.fakeriak.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.mirolio.fakeriak.buckets.Buckets;
import se.mirolio.fakeriak.index.Indexes;

public class InMemoryDeleteHandler extends InMemoryHandler implements DeleteHandler {

  public InMemoryDeleteHandler(Buckets buckets, Indexes indexes) {
    super(buckets, indexes);
  }

  public void handle(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String bucketName = getBucketName(request);
    String key = getKey(request);
    getBucket(bucketName).remove(key);
  }

}
