/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutSFVec3f extends EventOut {
  public EventOutSFVec3f(Object value) {
    super(18, value);
  }

  public float[] getValue() {
    return (float[]) copy(get());
  }
}
