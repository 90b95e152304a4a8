/*
 * Serves POST exactly as PUT: addOrUpdate stores the body under the path's key, indexes it by its
 * index headers and echoes the stored value.
 */
package se.mirolio.fakeriak.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.mirolio.fakeriak.buckets.Buckets;
import se.mirolio.fakeriak.index.Indexes;

public class InMemoryPostHandler extends InMemoryHandler implements PostHandler {

  public InMemoryPostHandler(Buckets buckets, Indexes indexes) {
    super(buckets, indexes);
  }

  public void handle(HttpServletRequest request, HttpServletResponse response) throws IOException {
    addOrUpdate(request, response);
  }

}
