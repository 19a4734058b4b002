/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFVec3f extends EventIn {
  public EventInSFVec3f(Node node, String name) {
    super(18, node, name);
  }

  public void setValue(float[] value) {
    send(EventOut.copy(value));
  }
}
