/*
 * Test stand-in for the Shout3D engine, enough to run the custom_nodes Network* nodes.
 */
package shout3d.core;

public class FloatArrayField extends Field {
  public FloatArrayField(Node owner, String name, int type, float[] value) {
    super(owner, name, type, value);
  }

  public float[] getValue() {
    return (float[]) value;
  }

  public void setValue(float[] newValue) {
    set(newValue);
  }
}
