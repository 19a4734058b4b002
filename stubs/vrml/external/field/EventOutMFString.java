/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutMFString extends EventOut {
  public EventOutMFString(Object value) {
    super(15, value);
  }

  public String[] getValue() {
    return (String[]) copy(get());
  }
}
