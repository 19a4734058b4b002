/*
 * Holds an image field value as width, height, component count and pixel bytes, and moves it to
 * and from a binary stream. The stream constructor reads three big-endian ints, checks them, then
 * reads exactly width*height*components bytes. write emits the same layout, so a value whose array
 * has that length reads back equal. The copy constructor, set and setValue share the given pixel
 * array rather than copying it.
 */
package matrix.vrml;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.DataOutputStream;
import java.io.IOException;

public class SFImage extends Field {

	public int width;

	public int height;

	public int components;

	public byte pixels[];

	public SFImage(int w, int h, int c, byte p[]) {

		setValue(w, h, c, p);
	}

	public SFImage(SFImage data) {

		this.width = data.width;
		this.height = data.height;
		this.components = data.components;
		this.pixels = data.pixels;
	}

	public SFImage(DataInputStream in) throws IOException {

		this.width = in.readInt();
		this.height = in.readInt();
		this.components = in.readInt();
		if (width < 0 || height < 0 || components < 0)
			throw new IOException("Invalid SFImage dimensions");
		// The product is taken in long and checked after each multiply, so 65536*65536 =
		// 4294967296 is rejected instead of wrapping to 0 when cast to int.
		long size = (long) width * height;
		if (size > Integer.MAX_VALUE)
			throw new IOException("Invalid SFImage dimensions");
		size *= components;
		if (size > Integer.MAX_VALUE)
			throw new IOException("Invalid SFImage dimensions");
		this.pixels = readPixels(in, (int) size);
	}

	private static byte[] readPixels(DataInputStream in, int size)
			throws IOException {

		// Capacity starts at no more than 8192, so a header claiming a huge size allocates memory
		// only as bytes actually arrive.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(size, 8192));
		byte chunk[] = new byte[8192];
		int remaining = size;
		while (remaining > 0) {
			// read may return fewer bytes than asked; the loop repeats until remaining reaches
			// zero, and -1 before then means the stream ended early.
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0)
				throw new EOFException();
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	public void write(DataOutputStream out) throws IOException {

		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(components);
		out.write(pixels);
	}

	public byte getType() {

		return SFIMAGE;
	}

	public void set(Field data) throws InvalidFieldException {

		if (data.getType() != SFIMAGE)
			throw new InvalidFieldException("Data not SFImage field");
		setValue(((SFImage) data).width, ((SFImage) data).height,
				((SFImage) data).components, ((SFImage) data).pixels);
	}

	public void setValue(int w, int h, int c, byte p[]) {

		this.width = w;
		this.height = h;
		this.components = c;
		this.pixels = p;
	}

	public int getWidth() {

		return width;
	}

	public int getHeight() {

		return height;
	}

	public int getNumComponents() {

		return components;
	}

	public byte[] getPixels() {

		return pixels;
	}
}
