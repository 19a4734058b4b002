/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInMFFloat extends EventIn {
  public EventInMFFloat(Node node, String name) {
    super(7, node, name);
  }

  public void setValue(float[] value) {
    send(EventOut.copy(value));
  }
}
