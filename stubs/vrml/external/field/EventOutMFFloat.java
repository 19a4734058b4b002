/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutMFFloat extends EventOut {
  public EventOutMFFloat(Object value) {
    super(7, value);
  }

  public float[] getValue() {
    return (float[]) copy(get());
  }
}
