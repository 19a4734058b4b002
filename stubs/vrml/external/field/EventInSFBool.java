/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFBool extends EventIn {
  public EventInSFBool(Node node, String name) {
    super(1, node, name);
  }

  public void setValue(boolean value) {
    send(EventOut.copy(value));
  }
}
