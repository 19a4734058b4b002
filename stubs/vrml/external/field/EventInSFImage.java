/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

public class EventInSFImage extends EventIn {
  public EventInSFImage(Node node, String name) {
    super(2, node, name);
  }

  public void setValue(int width, int height, int components, byte[] pixels) {
    send(new Object[] { Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(components), pixels.clone() });
  }
}
