/*
 * Holds one RGB color as three floats, written and read as three big-endian floats in red, green,
 * blue order. set copies from another SFColor after checking its type code.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SFColor extends Field {
  
  public float red,green,blue;

  public SFColor(float[] data) {
    setValue(data);                 
  }
  
  public SFColor(SFColor data)
  {
    red = data.red;
    green = data.green;
    blue = data.blue;
  }
  
  public SFColor(DataInputStream in) throws IOException {
     red = in.readFloat();
     green = in.readFloat();
     blue = in.readFloat();
  }

  public void write(DataOutputStream out) throws IOException {
     out.writeFloat(red);
     out.writeFloat(green);
     out.writeFloat(blue);
  }

  public byte getType() {
    return SFCOLOR;
  }

  public void set(Field data) throws InvalidFieldException
  {
      if(data.getType() != SFCOLOR) 
          throw new InvalidFieldException("Data not SFColor field");
      red = ((SFColor)data).red;
      green = ((SFColor)data).green;
      blue = ((SFColor)data).blue;
  }

  /**
   * Reads only indices 0 to 2, so a longer array is accepted with its extras ignored, and a
   * shorter one throws ArrayIndexOutOfBoundsException.
   */
  public void setValue(float[] data) {
    red = data[0];
    green = data[1];
    blue = data[2];
  }

  public float[] getValue() {
    float[] out = new float[3];
    out[0] = red; out[1] = green; out[2] = blue;
    return out;
  }
}
