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
  }
  
  public SourcesResponse(String message, String detail) {
    super(Status.SOURCES, message, detail);
    // Only this constructor creates the list; after the no-argument constructor, sources stays
    // null and addSource throws.
    sources = new ArrayList<Source>();
  }
  
  public void addSource(Source s) {
    sources.add(s);
  }
  /**
   * sourceUrl is never set here, so this throws unless a subclass or same-package code assigns it.
   */
  public String getSourceUrl()
  throws MissingSourceException {
    if (sourceUrl == null) {
      throw new MissingSourceException();
    }
    return sourceUrl;
  }
  public List<Source> getSources() {
    return sources;
  }
}
