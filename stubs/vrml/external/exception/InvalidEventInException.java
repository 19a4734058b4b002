/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.exception;

/** Thrown when a node has no eventIn of the asked name, or of the expected type. */
public class InvalidEventInException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public InvalidEventInException() {
    super();
  }

  public InvalidEventInException(String s) {
    super(s);
  }
}
