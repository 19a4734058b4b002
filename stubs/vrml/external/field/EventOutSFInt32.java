/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutSFInt32 extends EventOut {
  public EventOutSFInt32(Object value) {
    super(8, value);
  }

  public int getValue() {
    return ((Integer) get()).intValue();
  }
}
