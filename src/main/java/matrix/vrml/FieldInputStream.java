package matrix.vrml;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FieldInputStream extends DataInputStream {

    public FieldInputStream(InputStream in) {
	super(in);
    }

    /**
     * Reads one type byte and then the body for that type; NOTHING returns null with no body.
     */
    public Field readField() throws IOException {
	byte type = readByte();
	 switch(type) {
         case Field.NOTHING:     
           return null;
	  
	 case Field.SFBOOL:
           return (Field) new SFBool(this);
	  
	 case Field.SFCOLOR:
           return (Field) new SFColor(this);

	case Field.SFFLOAT:
           return (Field) new SFFloat(this);

	case Field.SFIMAGE:
           return (Field) new SFImage(this);
	  
	case Field.SFINT32:
           return (Field) new SFInt32(this);
	  
	case Field.SFROTATION:
           return (Field) new SFRotation(this);
	  
	case Field.SFSTRING:
           return (Field) new SFString(this);
	  
	case Field.SFTIME:
           return (Field) new SFTime(this);
	  
	case Field.SFVEC2F:
           return (Field) new SFVec2f(this);
	  
	case Field.SFVEC3F:
           return (Field) new SFVec3f(this);

	case Field.MFCOLOR:
           return (Field) new MFColor(this);

	case Field.MFFLOAT:
           return (Field) new MFFloat(this);

	case Field.MFINT32:
           return (Field) new MFInt32(this);

        case Field.MFROTATION:
           return (Field) new MFRotation(this);

	case Field.MFSTRING:
           return (Field) new MFString(this);

	case Field.MFVEC2F:
           return (Field) new MFVec2f(this);
	  
	case Field.MFVEC3F:
           return (Field) new MFVec3f(this);
	  
	case Field.FIELDARRAY:
           // Nested FieldArrays recurse through this method, so nesting depth is limited only by
           // the stack.
           return (Field) new FieldArray(this);

   default: 
 	   // Node types and unknown bytes land here.
 	   throw new UnsupportedFieldTypeException("type " + type);
	}
    }
}
