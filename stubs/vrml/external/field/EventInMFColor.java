/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInMFColor extends EventIn {
  public EventInMFColor(Node node, String name) {
    super(5, node, name);
  }

  public void setValue(float[][] value) {
    send(EventOut.copy(value));
  }
}
