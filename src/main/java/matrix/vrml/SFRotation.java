/*
 * Stores a rotation as four public floats: axis x, y, z, then the angle. Values move between these
 * fields and a four-element array, another SFRotation, or a stream of four floats in that same
 * order.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Rotation as axis x, y, z and angle; type code 6, written in that order.
 */
public class SFRotation extends Field {

	public float x, y, z, angle;

	public SFRotation(SFRotation data) {

		this.setValue(data.getValue());
	}

	/**
	 * setValue copies the four entries, so the array passed in is not kept.
	 */
	public SFRotation(float val[]) {

		this.setValue(val);
	}

	public SFRotation(float x, float y, float z, float angle) {

		this.x = x;
		this.y = y;
		this.z = z;
		this.angle = angle;
	}

	public SFRotation(DataInputStream in) throws IOException {

		this.x = in.readFloat();
		this.y = in.readFloat();
		this.z = in.readFloat();
		this.angle = in.readFloat();
	}

	public void write(DataOutputStream out) throws IOException {

		out.writeFloat(x);
		out.writeFloat(y);
		out.writeFloat(z);
		out.writeFloat(angle);
	}

	public byte getType() {

		return SFROTATION;
	}

	public void set(Field data) throws InvalidFieldException {

		if (data.getType() != SFROTATION)
			throw new InvalidFieldException("Data not SFRotation field");
		// Only the type code is checked before the cast, and the value is copied through getValue,
		// so the two rotations stay independent.
		this.setValue(((SFRotation) data).getValue());
	}

	/**
	 * Needs at least four entries; extra entries are ignored. A three-element array sets x, y and
	 * z, then throws ArrayIndexOutOfBoundsException at val[3].
	 */
	public void setValue(float val[]) {

		this.x = val[0];
		this.y = val[1];
		this.z = val[2];
		this.angle = val[3];
	}

	public float[] getValue() {

		// Builds a fresh array on each call, so changing the returned array leaves the rotation as
		// it was.
		float help[] = new float[4];
		help[0] = this.x;
		help[1] = this.y;
		help[2] = this.z;
		help[3] = this.angle;
		return help;
	}
}
