/*
 * Wraps one time value as a double, stored on a stream as eight bytes; set accepts only a field
 * whose type code is SFTIME and copies its value through getValue and setValue.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SFTime extends Field {

	public double time;

	public SFTime(double t) {

		this.time = t;
	}

	public SFTime(SFTime data) {

		time = data.time;
	}

	public SFTime(DataInputStream in) throws IOException {

		this.time = in.readDouble();
	}

	public void write(DataOutputStream out) throws IOException {

		out.writeDouble(time);
	}

	public byte getType() {

		return SFTIME;
	}

	public void set(Field data) throws InvalidFieldException {

		if (data.getType() != SFTIME)
			throw new InvalidFieldException("Field not SFTime field");
		this.setValue(((SFTime) data).getValue());
	}

	public void setValue(double t) {

		time = t;
	}

	public double getValue() {

		return time;
	}
}
