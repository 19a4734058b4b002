/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFFloat extends EventIn {
  public EventInSFFloat(Node node, String name) {
    super(6, node, name);
  }

  public void setValue(float value) {
    send(EventOut.copy(value));
  }
}
