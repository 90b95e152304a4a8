/*
 * Serves GET in one of two ways. When the path element after the bucket is the word index, the
 * request is an index range query. Otherwise it is a plain key lookup. Both results go through
 * writeResultToResponse, where a null result becomes a 404.
 */
package se.mirolio.fakeriak.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.mirolio.fakeriak.buckets.Buckets;
import se.mirolio.fakeriak.index.Indexes;

public class InMemoryGetHandler extends InMemoryHandler implements GetHandler {

  public InMemoryGetHandler(Buckets buckets, Indexes indexes) {
    super(buckets, indexes);
  }

  public void handle(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String bucketName = getBucketName(request);
    String key = getKey(request);
    String result;
    if ("index".equals(key)) {
      // index query: .../<bucket>/index/<indexName>/<from>[/<to>]
      String indexName = getPathElement(request.getPathInfo(), 3);
      String indexValueA = getPathElement(request.getPathInfo(), 4);
      // A missing end element gives null, which makes the index query an exact match on
      // indexValueA.
      String indexValueB = getPathElement(request.getPathInfo(), 5);
      result = indexes.getKeysAsJsonString(bucketName, indexName, indexValueA, indexValueB);
    } else {
      // A missing key, or a path without one, gives null, which is sent back as a 404.
      result = key == null ? null : getBucket(bucketName).get(key);
    }
    writeResultToResponse(response, result);
  }
}
