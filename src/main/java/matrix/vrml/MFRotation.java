/*
 * Keeps a list of rotations as SFRotation objects, built from and returned as float arrays with
 * one row per rotation. The stream form is an int count followed by each rotation's own payload,
 * with no per-element tag.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MFRotation extends Field {

    SFRotation values[];

    public MFRotation(float[][] val) {
      setValue(val);
    }

    public MFRotation(MFRotation val) {
      setValue(val.getValue());
    }

    public MFRotation(DataInputStream in) throws IOException {
      int count = in.readInt();
      if(count < 0) throw new IOException("Negative element count: " + count);
      Vector read = new Vector();
      for(int i=0; i<count; i++)
	  read.addElement(new SFRotation(in));
      values = new SFRotation[read.size()];
      read.copyInto(values);
    }

   public void write(DataOutputStream out) throws IOException {
    out.writeInt(values.length);
    for(int i=0; i<values.length; i++) values[i].write(out);
   }

   public byte getType() {
    return MFROTATION;
   }

   public void set(Field data) throws InvalidFieldException
   {
    if(data.getType() != MFROTATION) 
      throw new InvalidFieldException("Data not MFRotation field");
    // Unlike the other list types, which copy through getValue, this wraps each source element in
    // a new SFRotation built from it. The two fields therefore hold separate element objects.
    values = new SFRotation[((MFRotation)data).values.length];
    for(int i=0; i<values.length; i++) 
    values[i] = new SFRotation(((MFRotation)data).values[i]);
  }

  public void setValue(float[][] data) {
     values = new SFRotation[data.length];
     for(int i=0; i<data.length; i++) {
	values[i] = new SFRotation(data[i]);
     }
  }

  public SFRotation[] getRotations() {
     return values;
  }

  public SFRotation get1Rotation(int pos) {
     return values[pos];
  }

  public float[][] getValue() {
     // Each preallocated row of four is replaced by the array that SFRotation.getValue returns, so
     // a row's length is whatever that method gives.
     float[][] out = new float[values.length][4];
     for(int i=0; i<values.length; i++)
        out[i] = values[i].getValue();
     return out;
   }
     public float[] get1Value(int pos) {
        return values[pos].getValue();
     }

}
