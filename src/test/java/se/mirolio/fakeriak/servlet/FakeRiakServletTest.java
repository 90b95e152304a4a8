/*
 * Starts the webapp once for the whole class, sharing one server and base URL across tests, and
 * checks the servlet over real HTTP requests. Tests cover storing and echoing bodies, fetching and
 * deleting keys, secondary index lookups by exact value and by range, and a race between PUT and
 * POST on a fresh bucket. Every request goes through send, which turns the reply into a single
 * comparable string.
 */
package se.mirolio.fakeriak.servlet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CyclicBarrier;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the webapp in src/main/webapp, as web.xml registers the servlet, in an embedded Jetty on a
 * free port, and speaks to it over HTTP. Each test uses a bucket of its own.
 */
public class FakeRiakServletTest {
  private static Server server;
  private static String baseUrl;

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the system pick a free port, and the actual port is read back only after start.
    server = new Server(0);
    WebAppContext context = new WebAppContext("src/main/webapp", "/");
    // Makes the webapp load classes through the parent loader first, so the classes on the test
    // classpath are the ones used.
    context.setParentLoaderPriority(true);
    server.setHandler(context);
    server.start();
    // The cast expects the first connector to be a ServerConnector.
    baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
  }

  @Test
  public void putStoresAndEchoesTheBody() throws IOException {
    // The accented character checks the UTF-8 round trip, since send writes and reads bodies as
    // UTF-8.
    assertEquals("200 caf\u00e9", send("PUT", "/riak/put/1", "caf\u00e9"));
    assertEquals("200 caf\u00e9", send("GET", "/riak/put/1", null));
  }

  @Test
  public void postStoresAndEchoesTheBody() throws IOException {
    assertEquals("200 hello", send("POST", "/riak/post/1", "hello"));
    assertEquals("200 hello", send("GET", "/riak/post/1", null));
  }

  @Test
  public void getOfAMissingKeyGives404() throws IOException {
    assertEquals("404 not found", send("GET", "/riak/get/never", null));
  }

  @Test
  public void deleteRemovesTheKey() throws IOException {
    send("PUT", "/riak/delete/1", "hello");
    // DELETE answers with an empty body, so the expected string is the status followed only by a
    // space.
    assertEquals("200 ", send("DELETE", "/riak/delete/1", null));
    assertEquals("404 not found", send("GET", "/riak/delete/1", null));
  }

  @Test
  public void indexHeaderPrefixMatchesInAnyCaseAndNameKeepsItsCase() throws IOException {
    // The header prefix is given in mixed case but still counts; the lowercase lookup below finds
    // nothing, so index names keep their case.
    send("PUT", "/riak/index/1", "one", "x-RIAK-index-Email_bin", "a@b");
    assertEquals("200 {\"keys\":[\"1\"]}", send("GET", "/riak/index/index/Email_bin/a@b", null));
    assertEquals("200 {\"keys\":[]}", send("GET", "/riak/index/index/email_bin/a@b", null));
  }

  @Test
  public void indexRangeIsInclusiveAndOneValueIsAnExactMatch() throws IOException {
    send("PUT", "/riak/range/4", "v", "X-Riak-Index-tag_bin", "d1");
    send("PUT", "/riak/range/3", "v", "X-Riak-Index-tag_bin", "d");
    send("PUT", "/riak/range/2", "v", "X-Riak-Index-tag_bin", "c1");
    send("PUT", "/riak/range/1", "v", "X-Riak-Index-tag_bin", "b");
    send("PUT", "/riak/range/0", "v", "X-Riak-Index-tag_bin", "a");
    // From b to d this takes 1 (b), 2 (c1) and 3 (d); 0 (a) sorts below b and 4 (d1) sorts after
    // d, so both are left out.
    assertEquals("200 {\"keys\":[\"1\",\"2\",\"3\"]}", send("GET", "/riak/range/index/tag_bin/b/d", null));
    // A single value matches exactly, so d1 under key 4 is not included.
    assertEquals("200 {\"keys\":[\"3\"]}", send("GET", "/riak/range/index/tag_bin/d", null));
  }

  /**
   * The timeout ends the test if a barrier wait never completes.
   */
  @Test(timeout = 60000)
  public void concurrentPutAndPostOnANewBucketKeepBothKeysAndIndexEntries() throws Exception {
    // Two parties, so each round both threads start together and hit the same new bucket.
    final CyclicBarrier barrier = new CyclicBarrier(2);
    Thread post = new Thread() {
      public void run() {
        try {
          for (int i = 0; i < 1000; i++) {
            barrier.await();
            send("POST", "/riak/race" + i + "/post", "p", "X-Riak-Index-tag_bin", "v");
          }
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    };
    post.start();
    for (int i = 0; i < 1000; i++) {
      barrier.await();
      send("PUT", "/riak/race" + i + "/put", "p", "X-Riak-Index-tag_bin", "v");
    }
    post.join();
    for (int i = 0; i < 1000; i++) {
      assertEquals("200 p", send("GET", "/riak/race" + i + "/put", null));
      assertEquals("200 p", send("GET", "/riak/race" + i + "/post", null));
      // Each bucket must list both keys in its index, with post before put.
      assertEquals("200 {\"keys\":[\"post\",\"put\"]}", send("GET", "/riak/race" + i + "/index/tag_bin/v", null));
    }
  }

  /**
   * Sends one request with an optional body and header name/value pairs, and returns the status
   * and the body read as UTF-8, joined by a space.
   */
  private static String send(String method, String path, String body, String... headers) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
    connection.setRequestMethod(method);
    // Headers come as name/value pairs; an odd count throws on the missing value.
    for (int i = 0; i < headers.length; i += 2) {
      connection.setRequestProperty(headers[i], headers[i + 1]);
    }
    if (body != null) {
      connection.setDoOutput(true);
      connection.getOutputStream().write(body.getBytes("UTF-8"));
    }
    int status = connection.getResponseCode();
    // For status 400 and above the body is read from the error stream, which can be null, hence
    // the null check below.
    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int c;
    while (in != null && (c = in.read()) >= 0) {
      bytes.write(c);
    }
    return status + " " + bytes.toString("UTF-8");
  }
}
