/*
 * Contract for serving an HTTP GET request, writing the result to the given response.
 */
package se.mirolio.fakeriak.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface GetHandler {

  public abstract void handle(HttpServletRequest request, HttpServletResponse response) throws IOException;

}
