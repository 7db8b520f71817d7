/*
 * Carries a server reply's kind as a Status, plus optional message and detail text that subclasses
 * such as the sources reply build on.
 */
package com.facebook.ssp.internal.server;

public class ServerResponse {
  public enum Status {
    UNKNOWN,
    ERROR,
    SOURCES,
    ADS
  }
  protected Status status;
  protected String message;
  protected String detail;
  
  /**
   * A null status becomes UNKNOWN, so objects built here never report a null status.
   */
  public ServerResponse(Status status) {
    if (status == null) {
      this.status = Status.UNKNOWN;
    } else {
      this.status = status;
    }
  }

  public ServerResponse(Status status, String message, String detail) {
    this.status = status;
    this.message = message;
    this.detail = detail;
  }

  public Status getStatus() {
    return status;
  }
}
