/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutSFTime extends EventOut {
  public EventOutSFTime(Object value) {
    super(3, value);
  }

  public double getValue() {
    return ((Double) get()).doubleValue();
  }
}
