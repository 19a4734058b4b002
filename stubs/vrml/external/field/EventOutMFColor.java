/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutMFColor extends EventOut {
  public EventOutMFColor(Object value) {
    super(5, value);
  }

  public float[][] getValue() {
    return (float[][]) copy(get());
  }
}
