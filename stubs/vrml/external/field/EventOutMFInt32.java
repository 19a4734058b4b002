/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutMFInt32 extends EventOut {
  public EventOutMFInt32(Object value) {
    super(9, value);
  }

  public int[] getValue() {
    return (int[]) copy(get());
  }
}
