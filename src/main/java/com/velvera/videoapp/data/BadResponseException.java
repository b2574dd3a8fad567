/*
 * Unchecked exception for API responses that cannot be read or lack the required data, so callers
 * need not declare it.
 */
package com.velvera.videoapp.data;

public class BadResponseException extends RuntimeException {

  public BadResponseException() {
  }

  public BadResponseException(String detailMessage) {
    super(detailMessage);
  }

  public BadResponseException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public BadResponseException(Throwable throwable) {
    super(throwable);
  }
}
