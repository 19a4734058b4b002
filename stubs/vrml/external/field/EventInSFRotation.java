/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFRotation extends EventIn {
  public EventInSFRotation(Node node, String name) {
    super(12, node, name);
  }

  public void setValue(float[] value) {
    send(EventOut.copy(value));
  }
}
