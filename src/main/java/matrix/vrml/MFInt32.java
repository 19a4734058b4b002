/*
 * Holds a variable-length int array as a Field. It is read from and written to a stream as an int
 * count followed by that many ints, and set only from another field whose type code is MFINT32.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MFInt32 extends Field {

    public int values[];

    public MFInt32(int[] val) {
      setValue(val);
    }

    public MFInt32(MFInt32 val) {
      setValue(val.getValue());
    }

    /**
     * Wire format is an int count followed by count ints.
     */
    public MFInt32(DataInputStream in) throws IOException {
      int count = in.readInt();
      // A negative count is rejected as an IOException before it reaches the array allocation,
      // which would throw NegativeArraySizeException.
      if(count < 0) throw new IOException("Negative element count: " + count);
      values = new int[count];
      for(int i=0; i<count; i++) values[i] = in.readInt();
    }

   public void write(DataOutputStream out) throws IOException {
    out.writeInt(values.length);
    for(int i=0; i<values.length; i++) out.writeInt(values[i]);
   }

   public byte getType() {
    return MFINT32;
   }

   public void set(Field data) throws InvalidFieldException
   {
    if(data.getType() != MFINT32) 
      throw new InvalidFieldException("Data not MFInt32 field");
    setValue(((MFInt32)data).getValue());
  }

  public void setValue(int[] data) {
    // The array is cloned here and again in getValue, so the caller's array and the stored one
    // never change each other through these methods.
    values = (int[]) data.clone();
  }

  public int[] getValue() {
     return (int[]) values.clone();
  }
}
