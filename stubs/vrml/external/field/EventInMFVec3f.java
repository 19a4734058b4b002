/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInMFVec3f extends EventIn {
  public EventInMFVec3f(Node node, String name) {
    super(19, node, name);
  }

  public void setValue(float[][] value) {
    send(EventOut.copy(value));
  }
}
