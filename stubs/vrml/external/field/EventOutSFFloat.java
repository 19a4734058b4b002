/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutSFFloat extends EventOut {
  public EventOutSFFloat(Object value) {
    super(6, value);
  }

  public float getValue() {
    return ((Float) get()).floatValue();
  }
}
