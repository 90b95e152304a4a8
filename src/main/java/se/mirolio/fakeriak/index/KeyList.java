/*
 * Holds the key list whose public keys field becomes the JSON index query result.
 */
package se.mirolio.fakeriak.index;

import java.util.List;

public class KeyList {

  public KeyList(List<String> keys) {
    this.keys = keys;
  }

  public List<String> keys;
}
