/*
 * Stores a three-component float vector in public fields. It converts to and from a three-element
 * array, another SFVec3f or a stream of three floats, and can add two vectors into a new one.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Three-component float vector; type code 10, written as x, y then z.
 */
public class SFVec3f extends Field {

	public float x, y, z;

	public SFVec3f(SFVec3f data) {

		// Copies through getValue, so the new vector and data share no array.
		this.setValue(data.getValue());
	}

	public SFVec3f(float val[]) {

		this.setValue(val);
	}

	public SFVec3f(float x, float y, float z) {

		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Reads x, y, z in the order that write sends them, so a vector written and read back is
	 * unchanged.
	 */
	public SFVec3f(DataInputStream in) throws IOException {

		this.x = in.readFloat();
		this.y = in.readFloat();
		this.z = in.readFloat();
	}

	public void write(DataOutputStream out) throws IOException {

		out.writeFloat(x);
		out.writeFloat(y);
		out.writeFloat(z);
	}

	public byte getType() {

		return SFVEC3F;
	}

	public void set(Field data) throws InvalidFieldException {

		if (data.getType() != SFVEC3F)
			throw new InvalidFieldException("Data not SFVec3f field");
		this.setValue(((SFVec3f) data).getValue());
	}

	/**
	 * Uses only the first three entries; a shorter array throws ArrayIndexOutOfBoundsException
	 * after setting whatever entries came before the missing one.
	 */
	public void setValue(float val[]) {

		this.x = val[0];
		this.y = val[1];
		this.z = val[2];
	}

	public float[] getValue() {

		float help[] = new float[3];
		help[0] = this.x;
		help[1] = this.y;
		help[2] = this.z;
		return help;
	}

	/**
	 * Returns a new vector, the sum of this one and v; neither is changed.
	 */
	public SFVec3f plus(SFVec3f v) {

		// Adds component by component: (1, 2, 3) plus (4, 5, 6) gives (5, 7, 9).
		return new SFVec3f(x + v.x, y + v.y, z + v.z);
	}
}
