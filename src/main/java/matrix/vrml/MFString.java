/*
 * Holds a variable-length string array as a Field. It is read and written as an int count followed
 * by that many modified UTF-8 strings, and set only from another field whose type code is
 * MFSTRING.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MFString extends Field {

    public String strings[];

    public MFString(String[] val) {
      setValue(val);
    }

    public MFString(MFString val) {
      setValue(val.getValue());
    }

    /**
     * Wire format is an int count followed by count strings in modified UTF-8.
     */
    public MFString(DataInputStream in) throws IOException {
      int count = in.readInt();
      if(count < 0) throw new IOException("Negative element count: " + count);
      strings = new String[count];
      // readUTF consumes a two-byte length and then the encoded bytes, which is the layout
      // writeUTF produces in write.
      for(int i=0; i<count; i++) strings[i] = in.readUTF();
    }

   public void write(DataOutputStream out) throws IOException {
    out.writeInt(strings.length);
    // writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes and
    // NullPointerException for a null element; in either case the count has already been written.
    for(int i=0; i<strings.length; i++) out.writeUTF(strings[i]);
   }

   public byte getType() {
    return MFSTRING;
   }

   public void set(Field data) throws InvalidFieldException
   {
    if(data.getType() != MFSTRING) 
      throw new InvalidFieldException("Data not MFString field");
    setValue(((MFString)data).getValue());
  }

  public void setValue(String[] data) {
    strings = (String[]) data.clone();
  }

  public String[] getValue() {
     return (String[]) strings.clone();
  }
}
