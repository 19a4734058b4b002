/*
 * Reads one field as a type byte followed by that type's payload, the reverse of
 * FieldOutputStream.writeField. Each case passes this stream to the matching type's stream
 * constructor, which reads its own payload. FieldArray calls back into readField for each of its
 * elements.
 */
package matrix.vrml;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FieldInputStream extends DataInputStream {

    public FieldInputStream(InputStream in) {
	super(in);
    }

    public Field readField() throws IOException {
	byte type = readByte();
	 switch(type) {
         // NOTHING carries no payload and stands for a null field.
         case Field.NOTHING:     
           return null;
	  
	 case Field.SFBOOL:
           return new SFBool(this);
	  
	 case Field.SFCOLOR:
           return new SFColor(this);

	case Field.SFFLOAT:
           return new SFFloat(this);

	case Field.SFIMAGE:
           return new SFImage(this);
	  
	case Field.SFINT32:
           return new SFInt32(this);
	  
	case Field.SFROTATION:
           return new SFRotation(this);
	  
	case Field.SFSTRING:
           return new SFString(this);
	  
	case Field.SFTIME:
           return new SFTime(this);
	  
	case Field.SFVEC2F:
           return new SFVec2f(this);
	  
	case Field.SFVEC3F:
           return new SFVec3f(this);

	case Field.MFCOLOR:
           return new MFColor(this);

	case Field.MFFLOAT:
           return new MFFloat(this);

	case Field.MFINT32:
           return new MFInt32(this);

        case Field.MFROTATION:
           return new MFRotation(this);

	case Field.MFSTRING:
           return new MFString(this);

	case Field.MFVEC2F:
           return new MFVec2f(this);
	  
	case Field.MFVEC3F:
           return new MFVec3f(this);
	  
	case Field.FIELDARRAY:
           return new FieldArray(this);

   // SFNODE, MFNODE and any byte outside the known codes reach here; the message names the byte
   // read, for example "type 5" for SFNODE.
   default: 
 	   throw new UnsupportedFieldTypeException("type " + type);
	}
    }
}
