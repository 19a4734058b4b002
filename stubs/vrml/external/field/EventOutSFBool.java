/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutSFBool extends EventOut {
  public EventOutSFBool(Object value) {
    super(1, value);
  }

  public boolean getValue() {
    return ((Boolean) get()).booleanValue();
  }
}
