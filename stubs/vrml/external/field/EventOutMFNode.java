/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventOutMFNode extends EventOut {
  public EventOutMFNode(Object value) {
    super(11, value);
  }

  public Node[] getValue() {
    return (Node[]) copy(get());
  }
}
