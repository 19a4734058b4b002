/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutSFString extends EventOut {
  public EventOutSFString(Object value) {
    super(14, value);
  }

  public String getValue() {
    return (String) copy(get());
  }
}
