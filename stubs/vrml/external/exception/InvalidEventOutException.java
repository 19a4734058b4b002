/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.exception;

/** Thrown when a node has no eventOut of the asked name, or of the expected type. */
public class InvalidEventOutException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public InvalidEventOutException() {
    super();
  }

  public InvalidEventOutException(String s) {
    super(s);
  }
}
