/*
 * Writes a field as its one-byte type code followed by its own payload; null becomes the lone
 * NOTHING byte.
 */
package matrix.vrml;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FieldOutputStream extends DataOutputStream {
    public FieldOutputStream(OutputStream out) {
	super(out);
    }

    public void writeField(Field value) throws IOException {
     if(value == null) writeByte(Field.NOTHING); 
     else {
	writeByte(value.getType());
	value.write(this);
      }
    }
}
