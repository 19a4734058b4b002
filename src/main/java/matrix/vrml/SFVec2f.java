/*
 * Wraps a two-component float vector, stored on a stream as x then y, four bytes each; set accepts
 * only SFVEC2F fields and copies through the array form of getValue and setValue.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SFVec2f extends Field {

	public float x, y;

	public SFVec2f(SFVec2f data) {

		this.setValue(data.getValue());
	}

	public SFVec2f(float val[]) {

		this.setValue(val);
	}

	public SFVec2f(float x, float y) {

		this.x = x;
		this.y = y;
	}

	public SFVec2f(DataInputStream in) throws IOException {

		this.x = in.readFloat();
		this.y = in.readFloat();

	}

	public void write(DataOutputStream out) throws IOException {

		out.writeFloat(x);
		out.writeFloat(y);

	}

	public byte getType() {

		return SFVEC2F;
	}

	public void set(Field data) throws InvalidFieldException {

		if (data.getType() != SFVEC2F)
			throw new InvalidFieldException("Data not SFVec2f field");
		this.setValue(((SFVec2f) data).getValue());
	}

	/**
	 * Only the first two elements are read; an array shorter than two throws
	 * ArrayIndexOutOfBoundsException, and extra elements are ignored.
	 */
	public void setValue(float val[]) {

		this.x = val[0];
		this.y = val[1];
	}

	/**
	 * A new array is returned each time, so changing it does not change x or y.
	 */
	public float[] getValue() {

		float help[] = new float[2];
		help[0] = this.x;
		help[1] = this.y;
		return help;
	}
}
