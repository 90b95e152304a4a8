/*
 * Contract for serving an HTTP POST request, writing any output to the given response.
 */
package se.mirolio.fakeriak.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PostHandler {

  public abstract void handle(HttpServletRequest request, HttpServletResponse response) throws IOException;

}
