/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutSFColor extends EventOut {
  public EventOutSFColor(Object value) {
    super(4, value);
  }

  public float[] getValue() {
    return (float[]) copy(get());
  }
}
