/*
 * Keeps a list of RGB colors as SFColor objects and converts it to and from float[n][3] arrays. On
 * a stream it is an int count followed by each color's three floats, with no per-element tag,
 * matching what write produces.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MFColor extends Field {
  /**
   * getColors and get1Color hand out these objects themselves, so changes made through them alter
   * this field.
   */
  SFColor colors[];

  public MFColor(float[][] data) {
    setValue(data);
  }

  public MFColor(MFColor data)
  {
    setValue(data.getValue());
  }

  public MFColor(DataInputStream in) throws IOException {
      int count = in.readInt();
      if(count < 0) throw new IOException("Negative element count: " + count);
      Vector read = new Vector();
      for(int i=0; i<count; i++) read.addElement(new SFColor(in));
      colors = new SFColor[read.size()];
      read.copyInto(colors);
  }

  public void setValue(float[][] data) {
    // Each row must hold at least three floats. Entries past the third are ignored, and a shorter
    // row throws ArrayIndexOutOfBoundsException.
    colors = new SFColor[data.length];
    for(int i=0; i<data.length; i++) colors[i] = new SFColor(data[i]);
  }

  public void set1Value(int index, float[] value)
  {
     // Replaces one existing entry only; the array is never grown here, so the index must already
     // be in range.
     colors[index] = new SFColor(value);
  }

  public SFColor[] getColors() {
     return colors;
  }

  public SFColor get1Color(int pos) {
     return colors[pos];
  }

  public float[][] getValue() {
    float[][] out = new float[colors.length][3];
    for(int i=0; i<colors.length; i++) {
      out[i][0] = colors[i].red;
      out[i][1] = colors[i].green;
      out[i][2] = colors[i].blue;
    }
    return out;
  }

  public float[] get1Value(int pos) {
     return colors[pos].getValue();
  }

  public void write(DataOutputStream out) throws IOException {
     out.writeInt(colors.length);
     for(int i=0; i<colors.length; i++)
	colors[i].write(out);
   }

  public byte getType() {
    return MFCOLOR;
  }

  public void set(Field data) throws InvalidFieldException
  {
    if(data.getType() != MFCOLOR) 
      throw new InvalidFieldException("Data not MFColor field");
    setValue(((MFColor)data).getValue());
  }
}
