/*
 * Keeps a list of 3D vectors as SFVec3f objects and converts it to and from float[n][3] arrays. On
 * a stream it is an int count followed by each vector's payload without a type tag, as written by
 * write.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MFVec3f extends Field {

    /**
     * This array is public and is returned as is by getVec3f, so callers can edit entries
     * directly, bypassing setValue and set1Value.
     */
    public SFVec3f values[];

    public MFVec3f(float[][] val) {
      setValue(val);
    }

    public MFVec3f(MFVec3f val) {
      setValue(val.getValue());
    }

    public MFVec3f(DataInputStream in) throws IOException {
      int count = in.readInt();
      // A negative count from the stream becomes an IOException before any vector is read.
      if(count < 0) throw new IOException("Negative element count: " + count);
      Vector read = new Vector();
      for(int i=0; i<count; i++)
	  read.addElement(new SFVec3f(in));
      values = new SFVec3f[read.size()];
      read.copyInto(values);
    }

   public void write(DataOutputStream out) throws IOException {
    out.writeInt(values.length);
    for(int i=0; i<values.length; i++) values[i].write(out);
   }

   public byte getType() {
     return MFVEC3F;
   }

   public void set(Field data) throws InvalidFieldException
   {
    if(data.getType() != MFVEC3F) 
       throw new InvalidFieldException("Data not MFVec3f field");
    setValue(((MFVec3f)data).getValue());
  }

  public void setValue(float[][] data) {
    values = new SFVec3f[data.length];
    for(int i=0; i<data.length; i++) {
	values[i] = new SFVec3f(data[i]);
    }
  }

  public void set1Value(int index, float[] value)
  {
     values[index] = new SFVec3f(value);
  }

  public SFVec3f[] getVec3f() {
     return values;
  }

  public SFVec3f get1Vec3f(int pos) {
     return values[pos];
  }

  public float[][] getValue() {
     // Each preallocated row is replaced by the array that SFVec3f.getValue returns; only the
     // outer array is built here.
     float[][] out = new float[values.length][3];
     for(int i=0; i<values.length; i++)
        out[i] = values[i].getValue();
     return out;
  }

     public float[] get1Value(int pos) {
        return values[pos].getValue();
     }

}
