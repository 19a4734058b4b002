/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public class EventOutSFImage extends EventOut {
  public EventOutSFImage(Object value) {
    super(2, value);
  }

  public int getWidth() {
    return ((Integer) ((Object[]) get())[0]).intValue();
  }

  public int getHeight() {
    return ((Integer) ((Object[]) get())[1]).intValue();
  }

  public int getNumComponents() {
    return ((Integer) ((Object[]) get())[2]).intValue();
  }

  public byte[] getPixels() {
    return ((byte[]) ((Object[]) get())[3]).clone();
  }
}
