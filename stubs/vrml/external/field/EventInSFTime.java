/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFTime extends EventIn {
  public EventInSFTime(Node node, String name) {
    super(3, node, name);
  }

  public void setValue(double value) {
    send(EventOut.copy(value));
  }
}
