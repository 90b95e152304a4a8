/*
 * Servlet that serves a key-value store from memory, passing each of GET, PUT, POST and DELETE to
 * its own handler. All four handlers are built over one Buckets and one Indexes held by this
 * servlet instance. Data written through PUT or POST is therefore visible to GET and DELETE. That
 * state lives only in these fields and is gone when the instance is discarded.
 */
package se.mirolio.fakeriak.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.mirolio.fakeriak.buckets.Buckets;
import se.mirolio.fakeriak.buckets.InMemoryBuckets;
import se.mirolio.fakeriak.index.InMemoryIndexes;
import se.mirolio.fakeriak.index.Indexes;

public class FakeRiakServlet extends HttpServlet {
  /**
   * Field initializers run top to bottom, so buckets and indexes exist before the handlers below
   * are given them.
   */
  private Buckets buckets = new InMemoryBuckets();
  private Indexes indexes = new InMemoryIndexes();
  private GetHandler getHandler = new InMemoryGetHandler(buckets, indexes);
  private PutHandler putHandler = new inMemoryPutHandler(buckets, indexes);
  private PostHandler postHandler = new InMemoryPostHandler(buckets, indexes);
  private DeleteHandler deleteHandler = new InMemoryDeleteHandler(buckets, indexes);

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    getHandler.handle(request, response);
  }

  protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    putHandler.handle(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    postHandler.handle(request, response);
  }

  protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException,
      IOException {
    deleteHandler.handle(request, response);
  }
}
