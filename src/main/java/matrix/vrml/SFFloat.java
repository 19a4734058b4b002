/*
 * Holds one float, written and read as a four-byte big-endian value. set copies from another
 * SFFloat only after its type code matches, while setValue and getValue touch the number directly
 * with no check.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SFFloat extends Field {
    public float value; 

    public SFFloat(SFFloat data) {
	value = data.value; 
    }

    public SFFloat(float value) {
	this.value = value;
    }

    public SFFloat(DataInputStream in) throws IOException {
	this.value = in.readFloat();
    }

    public void write(DataOutputStream out) throws IOException {
	out.writeFloat(value);
    }

    public byte getType() {
	return SFFLOAT;
    }

    public void set(Field data) throws InvalidFieldException
    {
	if(data.getType() != SFFLOAT) 
	    throw new InvalidFieldException("Data not SFFloat field");
	value = ((SFFloat)data).value;
    }

    public void setValue(float value) {
	this.value = value;
    }

    public float getValue() {
	return value;
    }
}
