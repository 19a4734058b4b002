/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutSFRotation extends EventOut {
  public EventOutSFRotation(Object value) {
    super(12, value);
  }

  public float[] getValue() {
    return (float[]) copy(get());
  }
}
