/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutMFRotation extends EventOut {
  public EventOutMFRotation(Object value) {
    super(13, value);
  }

  public float[][] getValue() {
    return (float[][]) copy(get());
  }
}
