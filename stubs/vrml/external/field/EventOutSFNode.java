/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventOutSFNode extends EventOut {
  public EventOutSFNode(Object value) {
    super(10, value);
  }

  public Node getValue() {
    return (Node) get();
  }
}
