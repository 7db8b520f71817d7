/*
 * Builds a reply of kind SOURCES that collects Source entries in a list callers append to and read
 * back, with a source url whose absence is signalled by MissingSourceException instead of null.
 */
package com.facebook.ssp.internal.server;

import com.facebook.ssp.internal.dto.Source;

import java.util.ArrayList;
import java.util.List;

public class SourcesResponse
extends ServerResponse {
  protected String sourceUrl;
  protected List<Source> sources;
  
  public SourcesResponse() {
    super(Status.SOURCES);
    sources = new ArrayList<Source>();
  }
  
  public SourcesResponse(String message, String detail) {
    super(Status.SOURCES, message, detail);
    // Both constructors create the list, so addSource can be called after either.
    sources = new ArrayList<Source>();
  }
  
  public void addSource(Source s) {
    sources.add(s);
  }
  public String getSourceUrl()
  throws MissingSourceException {
    if (sourceUrl == null) {
      throw new MissingSourceException();
    }
    return sourceUrl;
  }
  /**
   * Returns the list field itself, so entries added by the caller show up in this response.
   */
  public List<Source> getSources() {
    return sources;
  }
}
