/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInMFString extends EventIn {
  public EventInMFString(Node node, String name) {
    super(15, node, name);
  }

  public void setValue(String[] value) {
    send(EventOut.copy(value));
  }
}
