/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFColor extends EventIn {
  public EventInSFColor(Node node, String name) {
    super(4, node, name);
  }

  public void setValue(float[] value) {
    send(EventOut.copy(value));
  }
}
