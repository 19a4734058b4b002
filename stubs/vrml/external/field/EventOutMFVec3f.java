/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutMFVec3f extends EventOut {
  public EventOutMFVec3f(Object value) {
    super(19, value);
  }

  public float[][] getValue() {
    return (float[][]) copy(get());
  }
}
