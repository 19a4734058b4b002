/*
 * Test stand-in for the Shout3D engine, enough to run the custom_nodes Network* nodes.
 */
package shout3d.core;

public class StringField extends Field {
  public StringField(Node owner, String name, int type, String value) {
    super(owner, name, type, value);
  }

  public String getValue() {
    return (String) value;
  }

  public void setValue(String newValue) {
    set(newValue);
  }
}
