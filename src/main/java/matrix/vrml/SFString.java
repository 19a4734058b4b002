/*
 * Wraps one string field value, stored with readUTF/writeUTF as a two-byte length and modified
 * UTF-8, so writeUTF fails on strings encoding to more than 65535 bytes; set accepts only SFSTRING
 * fields.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SFString extends Field {

	public String s;

	public SFString(SFString data) {

		this.s = data.s;
	}

	public SFString(String s) {

		this.s = s;
	}

	public SFString(DataInputStream in) throws IOException {

		this.s = in.readUTF();
	}

	public void write(DataOutputStream out) throws IOException {

		out.writeUTF(s);
	}

	public byte getType() {

		return SFSTRING;
	}

	public void set(Field data) throws InvalidFieldException {

		if (data.getType() != SFSTRING)
			throw new InvalidFieldException("Data not SFString field");
		this.s = ((SFString) data).s;
	}

	public void setValue(String s) {

		this.s = s;
	}

	public String getValue() {

		return this.s;
	}
}
