/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFInt32 extends EventIn {
  public EventInSFInt32(Node node, String name) {
    super(8, node, name);
  }

  public void setValue(int value) {
    send(EventOut.copy(value));
  }
}
