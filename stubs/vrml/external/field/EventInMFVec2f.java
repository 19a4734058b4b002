/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInMFVec2f extends EventIn {
  public EventInMFVec2f(Node node, String name) {
    super(17, node, name);
  }

  public void setValue(float[][] value) {
    send(EventOut.copy(value));
  }
}
