/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInMFRotation extends EventIn {
  public EventInMFRotation(Node node, String name) {
    super(13, node, name);
  }

  public void setValue(float[][] value) {
    send(EventOut.copy(value));
  }
}
