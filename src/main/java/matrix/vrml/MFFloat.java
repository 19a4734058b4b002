/*
 * Holds a variable-length float array as a Field. It is built from an array, another MFFloat or a
 * stream, written back in the same count-then-values layout, and replaced only by a field with the
 * same type code.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MFFloat extends Field {

    public float values[];

    public MFFloat(float[] val) {
      setValue(val);
    }

    public MFFloat(MFFloat val) {
      setValue(val.getValue());
    }

    /**
     * Wire format is an int count followed by count floats.
     */
    public MFFloat(DataInputStream in) throws IOException {
      int count = in.readInt();
      // Without this check, a negative count would make the array allocation throw
      // NegativeArraySizeException; here a bad count becomes an IOException like any other broken
      // frame.
      if(count < 0) throw new IOException("Negative element count: " + count);
      values = new float[count];
      for(int i=0; i<count; i++) values[i] = in.readFloat();
    }

   public void write(DataOutputStream out) throws IOException {
    out.writeInt(values.length);
    for(int i=0; i<values.length; i++) out.writeFloat(values[i]);
   }

   public byte getType() {
    return MFFLOAT;
   }

   public void set(Field data) throws InvalidFieldException
   {
    if(data.getType() != MFFLOAT) 
      throw new InvalidFieldException("Data not MFFloat field");
    setValue(((MFFloat)data).getValue());
  }

  public void setValue(float[] data) {
    // setValue and getValue both clone, so no caller shares the stored array through these
    // methods.
    values = (float[]) data.clone();
  }

  public float[] getValue() {
     return (float[]) values.clone();
  }
}
