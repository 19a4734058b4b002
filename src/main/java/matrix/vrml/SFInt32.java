/*
 * Wraps one int field value, stored on a stream as a four-byte big-endian int; set copies only
 * from a field whose type code is SFINT32 and throws InvalidFieldException for any other.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SFInt32 extends Field {

	public int value;

	public SFInt32(int val) {
		this.value = val;
	}

	public SFInt32(SFInt32 data) {
		this.value = data.value;
	}

	public SFInt32(DataInputStream in) throws IOException {
		this.value = in.readInt();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(value);
	}

	public byte getType() {
		return SFINT32;
	}

	public void set(Field data) throws InvalidFieldException {
		if (data.getType() != SFINT32)
			throw new InvalidFieldException("Data not SFInt32 field");
		this.value = ((SFInt32) data).value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
