/*
 * Keeps a list of 2D vectors as SFVec2f objects, converting to and from float[n][2] arrays. Its
 * stream form is an int count followed by each vector's payload, with no per-element tag, the same
 * layout that write produces.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MFVec2f extends Field {

    /**
     * This array is public and is handed out by getVec2f, so outside code can change elements or
     * swap the array without going through setValue.
     */
    public SFVec2f values[];

    public MFVec2f(float[][] val) {
      setValue(val);
    }

    public MFVec2f(MFVec2f val) {
      setValue(val.getValue());
    }

    public MFVec2f(DataInputStream in) throws IOException {
      int count = in.readInt();
      if(count < 0) throw new IOException("Negative element count: " + count);
      Vector read = new Vector();
      for(int i=0; i<count; i++)
	  read.addElement(new SFVec2f(in));
      values = new SFVec2f[read.size()];
      read.copyInto(values);
    }

   public void write(DataOutputStream out) throws IOException {
    out.writeInt(values.length);
    for(int i=0; i<values.length; i++) values[i].write(out);
   }

   public byte getType() {
    return MFVEC2F;
   }

   public void set(Field data) throws InvalidFieldException
   {
    if(data.getType() != MFVEC2F) 
      throw new InvalidFieldException("Data not MFVec2f field");
    // Copies through the source's getValue, so this field gets new SFVec2f objects rather than
    // sharing the source's.
    setValue(((MFVec2f)data).getValue());
}

  public void setValue(float[][] data) {
    values = new SFVec2f[data.length];
    for(int i=0; i<data.length; i++) {
	values[i] = new SFVec2f(data[i]);
    }
  }

  public void set1Value(int index, float[] value)
  {
     // Only replaces an existing slot; an index outside the current length throws
     // ArrayIndexOutOfBoundsException.
     values[index] = new SFVec2f(value);
  }

  public SFVec2f[] getVec2f() {
     return values;
  }

  public SFVec2f get1Vec2f(int pos) {
     return values[pos];
  }

  public float[][] getValue() {
     float[][] out = new float[values.length][2];
     for(int i=0; i<values.length; i++)
        out[i] = values[i].getValue();
     return out;
  }

     public float[] get1Value(int pos) {
        return values[pos].getValue();
     }


}
