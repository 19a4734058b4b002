/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutMFVec2f extends EventOut {
  public EventOutMFVec2f(Object value) {
    super(17, value);
  }

  public float[][] getValue() {
    return (float[][]) copy(get());
  }
}
