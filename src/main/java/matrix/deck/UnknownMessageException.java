/*
 * An IOException subclass that adds no state, built with or without a detail message.
 */
package matrix.deck;

import java.io.IOException;

public class UnknownMessageException extends IOException {
  private static final long serialVersionUID = 1L;

	public UnknownMessageException() {
    super();
  }

  public UnknownMessageException(String s) {
    super(s);
  }
}
