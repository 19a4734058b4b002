/*
 * Test stand-in for the Shout3D engine, enough to run the custom_nodes Network* nodes.
 */
package shout3d.core;

public class BooleanField extends Field {
  public BooleanField(Node owner, String name, int type, boolean value) {
    super(owner, name, type, value);
  }

  public boolean getValue() {
    return (Boolean) value;
  }

  public void setValue(boolean newValue) {
    set(newValue);
  }
}
