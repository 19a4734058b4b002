/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFString extends EventIn {
  public EventInSFString(Node node, String name) {
    super(14, node, name);
  }

  public void setValue(String value) {
    send(EventOut.copy(value));
  }
}
