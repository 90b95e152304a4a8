/*
 * Base for the method handlers, shared over the one Buckets and Indexes the servlet passes in.
 * getPathElement splits the path, and getBucketName and getKey read its first two elements.
 * addOrUpdate reads the body, stores it through getBucket, records index headers through
 * indexes.put, then echoes the value through writeResultToResponse.
 */
package se.mirolio.fakeriak.servlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.mirolio.fakeriak.buckets.Bucket;
import se.mirolio.fakeriak.buckets.Buckets;
import se.mirolio.fakeriak.buckets.InMemoryBucket;
import se.mirolio.fakeriak.index.Indexes;

public abstract class InMemoryHandler {
  /**
   * Header names are matched in lower case against this prefix, and the rest of the name becomes
   * the index name.
   */
  private static final String RIAK_INDEX_PREFIX = "x-riak-index-";
  private static final String NOT_FOUND = "not found";
  private final Buckets buckets;
  protected final Indexes indexes;

  public InMemoryHandler(Buckets buckets, Indexes indexes) {
    this.buckets = buckets;
    this.indexes = indexes;
  }

  protected String getBucketName(HttpServletRequest request) {
    return getPathElement(request.getPathInfo(), 1);
  }

  /**
   * Elements count from zero and empty segments are skipped, so for path '/p/b/k' element 1 is 'b'
   * and element 2 is 'k'. A null path or a missing element throws inside the try, and the method
   * returns null.
   */
  protected String getPathElement(String path, int elementNumber) {
    try {
      StringTokenizer tokenizer = new StringTokenizer(path, "/");
      for (int i = 0; i < elementNumber; i++) {
        tokenizer.nextToken();
      }
      return tokenizer.nextToken();
    } catch (RuntimeException e) {
      return null;
    }
  }

  protected String getKey(HttpServletRequest request) {
    return getPathElement(request.getPathInfo(), 2);
  }

  /**
   * An unknown name gets a new empty bucket registered, so reads and deletes also create buckets.
   * Locks the shared buckets, so two handlers cannot both register a bucket for one name.
   */
  protected Bucket getBucket(String bucketName) {
    synchronized (buckets) {
      Bucket bucket = buckets.get(bucketName);
      if (bucket == null) {
        bucket = new InMemoryBucket();
        buckets.put(bucketName, bucket);
      }
      return bucket;
    }
  }

  protected void writeResultToResponse(HttpServletResponse response, String result) throws IOException {
    // For a null result the body is 'not found' with status 404. setStatus must come before the
    // write, since the status can no longer change once written output commits the response.
    byte[] bytes = new byte[0];
    if (result != null) {
      bytes = result.getBytes();
    } else {
      bytes = NOT_FOUND.getBytes();
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }
    response.getOutputStream().write(bytes);
  }

  /**
   * The lock is this handler instance only, so the separate PUT and POST handlers can still run
   * this at the same time.
   */
  protected synchronized void addOrUpdate(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String bucketName = getBucketName(request);
    String key = getKey(request);
    String data = readDataFromRequest(request);
    Bucket bucket = getBucket(bucketName);
    bucket.put(key, data);
    Enumeration<String> headerNames = request.getHeaderNames();
    while (headerNames.hasMoreElements()) {
      String headerName = headerNames.nextElement();
      // Only the check is lower-cased, so the index name keeps the case of the header name's
      // suffix as the request gives it.
      if (headerName.toLowerCase().startsWith(RIAK_INDEX_PREFIX)) {
        String indexName = headerName.substring(RIAK_INDEX_PREFIX.length());
        // getHeader returns one value, so a header sent several times indexes the key under only
        // one of its values.
        String indexValue = request.getHeader(headerName);
        indexes.put(bucketName, indexName, indexValue, key);
      }
    }
    // The response body is the value read back from the bucket after the put.
    writeResultToResponse(response, bucket.get(key));

  }

  /**
   * Reads to the end of the stream and decodes the bytes once with the platform default charset,
   * the one writeResultToResponse encodes with, so a stored value comes back unchanged.
   */
  private String readDataFromRequest(HttpServletRequest request) throws IOException {
    DataInputStream dataInputStream = new DataInputStream(request.getInputStream());
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    boolean moreDataToRead = true;
    while (moreDataToRead) {
      int c = dataInputStream.read();
      if (c < 0) {
        moreDataToRead = false;
      } else {
        buffer.write(c);
      }
    }
    return buffer.toString();
  }

}
