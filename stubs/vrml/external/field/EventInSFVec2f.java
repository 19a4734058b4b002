/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFVec2f extends EventIn {
  public EventInSFVec2f(Node node, String name) {
    super(16, node, name);
  }

  public void setValue(float[] value) {
    send(EventOut.copy(value));
  }
}
