/*
 * Holds one boolean, written as a single byte, 1 for true and 0 for false. When reading, any
 * non-zero byte counts as true, so a byte of 7 reads back as true.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SFBool extends Field {

  public boolean value;

  public SFBool(boolean data) {
    value = data;
  }
  
  public SFBool(SFBool data)
  {
    value = data.value;
  }
  
  public SFBool(DataInputStream in) throws IOException {
     value = (in.readByte() != 0);
  }
  
  public void write(DataOutputStream out) throws IOException {
     out.writeByte(value?(byte)1:(byte)0);
  }

  public byte getType() {
    return SFBOOL;
  }

  public void set(Field data) throws InvalidFieldException
  {
	  if(data.getType() != SFBOOL) 
	      throw new InvalidFieldException("Data not SFBool field");
	  value = ((SFBool)data).value;
  }
}
