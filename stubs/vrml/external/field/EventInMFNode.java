/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInMFNode extends EventIn {
  public EventInMFNode(Node node, String name) {
    super(11, node, name);
  }

  public void setValue(Node[] value) {
    send(EventOut.copy(value));
  }
}
