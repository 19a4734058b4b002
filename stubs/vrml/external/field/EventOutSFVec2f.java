/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutSFVec2f extends EventOut {
  public EventOutSFVec2f(Object value) {
    super(16, value);
  }

  public float[] getValue() {
    return (float[]) copy(get());
  }
}
