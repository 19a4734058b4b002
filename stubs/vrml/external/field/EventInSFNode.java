/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFNode extends EventIn {
  public EventInSFNode(Node node, String name) {
    super(10, node, name);
  }

  public void setValue(Node value) {
    send(value);
  }
}
