/*
 * Defines the common contract for VRML field values and the byte codes that identify each kind,
 * and links these values to the external EventIn/EventOut interface. Every concrete field reports
 * its code through getType, writes only its payload through write, and copies from a field of the
 * same kind through set. FieldOutputStream writes the code before the payload, and
 * FieldInputStream switches on it to pick a constructor, so both must stay in step with these
 * constants. setEventIn pushes a field into an event after checking that the kinds agree.
 * makeField goes the other way and wraps an event's current value in a new field.
 */
package matrix.vrml;

import java.io.DataOutputStream;
import java.io.IOException;

import vrml.external.field.EventIn;
import vrml.external.field.EventInMFColor;
import vrml.external.field.EventInMFFloat;
import vrml.external.field.EventInMFInt32;
import vrml.external.field.EventInMFRotation;
import vrml.external.field.EventInMFString;
import vrml.external.field.EventInMFVec2f;
import vrml.external.field.EventInMFVec3f;
import vrml.external.field.EventInSFBool;
import vrml.external.field.EventInSFColor;
import vrml.external.field.EventInSFFloat;
import vrml.external.field.EventInSFImage;
import vrml.external.field.EventInSFInt32;
import vrml.external.field.EventInSFRotation;
import vrml.external.field.EventInSFString;
import vrml.external.field.EventInSFTime;
import vrml.external.field.EventInSFVec2f;
import vrml.external.field.EventInSFVec3f;
import vrml.external.field.EventOut;
import vrml.external.field.EventOutMFColor;
import vrml.external.field.EventOutMFFloat;
import vrml.external.field.EventOutMFInt32;
import vrml.external.field.EventOutMFRotation;
import vrml.external.field.EventOutMFString;
import vrml.external.field.EventOutMFVec2f;
import vrml.external.field.EventOutMFVec3f;
import vrml.external.field.EventOutSFBool;
import vrml.external.field.EventOutSFColor;
import vrml.external.field.EventOutSFFloat;
import vrml.external.field.EventOutSFImage;
import vrml.external.field.EventOutSFInt32;
import vrml.external.field.EventOutSFRotation;
import vrml.external.field.EventOutSFString;
import vrml.external.field.EventOutSFTime;
import vrml.external.field.EventOutSFVec2f;
import vrml.external.field.EventOutSFVec3f;

/**
 * A general field type. 
 * Note: EventIn/EventOut type codes differ from the type codes of Field.
 */

public abstract class Field {
    public Field() {};
    
    
     /**
      * Tag for an absent field. FieldOutputStream writes it alone for null, and FieldInputStream
      * returns null when it reads it, with no payload following.
      */
     public static final byte NOTHING    = (byte) -1;
     /**
      * Codes 0 to 19 are written as one signed byte ahead of each payload. Renumbering one would
      * make FieldInputStream read data written under the old number as a different type.
      */
     public static final byte SFBOOL     = (byte) 0;
     public static final byte SFCOLOR    = (byte) 1;
     public static final byte SFFLOAT    = (byte) 2;
     public static final byte SFIMAGE    = (byte) 3;
     public static final byte SFINT32    = (byte) 4;
     /**
      * FieldInputStream has no case for this code or for MFNODE, so a stream carrying either tag
      * fails with UnsupportedFieldTypeException.
      */
     public static final byte SFNODE     = (byte) 5;
     public static final byte SFROTATION = (byte) 6;
     public static final byte SFSTRING   = (byte) 7;
     public static final byte SFTIME     = (byte) 8;
     public static final byte SFVEC2F    = (byte) 9;
     public static final byte SFVEC3F    = (byte) 10;
     public static final byte MFCOLOR    = (byte) 11;
     public static final byte MFFLOAT    = (byte) 12;
     public static final byte MFINT32    = (byte) 13;
     public static final byte MFNODE     = (byte) 14;
     public static final byte MFROTATION = (byte) 15;
     public static final byte MFSTRING   = (byte) 16;
     public static final byte MFVEC2F    = (byte) 17;
     public static final byte MFVEC3F    = (byte) 18;
     /**
      * Tag of FieldArray, whose elements are themselves tagged fields, which is what lets lists
      * nest.
      */
     public static final byte FIELDARRAY = (byte) 19;
    
     /**
     * Writes the Field to an output stream
     *
     * @param out The output stream
     */
    abstract public void write(DataOutputStream out) throws IOException;
    
    /**
     * Returns the type of this field
     *
     * @return The type
     */
    public byte getType(){
	// Fallback for a subclass that does not override it. Such a field would be written under the
	// NOTHING tag, which FieldInputStream turns into null.
	return NOTHING;
    }
    
    /**
     * Sets the value of this field
     * Note: Field must be of same type.
     * @param data The new value
     */
    abstract public void set(Field data) throws InvalidFieldException;
     /**
      * Sets the value of this EventIn.
      *
      * @param event The EventIn to set the value of.
      * @param value The new value, of the matching field type.
      */
    public static void setEventIn(EventIn event, Field value) throws InvalidFieldException, IllegalArgumentException {
        // case labels are the EventIn type codes
        switch (event.getType()) {
        // Each case compares the value's Field code with the one this event kind needs before
        // casting, so a mismatch surfaces as InvalidFieldException rather than ClassCastException.
        // For example, an SFBool event given an SFFloat fails with "Field types not matching :
        // 1-2", event code first and Field code second. A null value throws NullPointerException
        // at this comparison in every listed case.
        case 1: // SFBool
            if(value.getType() != SFBOOL) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }
            ((EventInSFBool)event).setValue(((SFBool)value).value);
            // Without this break, control would fall into the SFColor check, which an SFBool value
            // fails, so even a successful set would end in InvalidFieldException.
            break;
            
        // The color is passed as the new three-element array that SFColor.getValue builds, in red,
        // green, blue order.
        case 4: // SFColor
            if(value.getType() != SFCOLOR) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }
            ((EventInSFColor)event).setValue(((SFColor)value).getValue());
            break;

        // The public member is passed as it stands, as for SFBool, SFInt32, SFString, SFTime,
        // MFFloat, MFInt32 and MFString. The remaining cases call getValue or, for SFImage, read
        // four members.
        case 6: // SFFloat
            if(value.getType() != SFFLOAT) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }

            ((EventInSFFloat)event).setValue(((SFFloat)value).value);
            break;

        case 2: // SFImage
            if(value.getType() != SFIMAGE) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }
            // The image goes across as four separate arguments, width, height, component count and
            // pixel data, rather than as one value.
            SFImage im = (SFImage) value;
            ((EventInSFImage)event).setValue(im.width, im.height, im.components, im.pixels);
            break;

        case 8: // SFInt32
            if(value.getType() != SFINT32) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }

            ((EventInSFInt32)event).setValue(((SFInt32)value).value);
            break;
            
        case 12: // SFRotation
            if(value.getType() != SFROTATION) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }

            ((EventInSFRotation)event).setValue(((SFRotation)value).getValue());
            break;

        case 14: // SFString
            if(value.getType() != SFSTRING) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }
            ((EventInSFString)event).setValue(((SFString)value).s);
            break;
            
        case 3: // SFTime
            if(value.getType() != SFTIME) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }
            ((EventInSFTime)event).setValue(((SFTime)value).time);
            break;
            
        case 16: // SFVec2f
            if(value.getType() != SFVEC2F) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }
            ((EventInSFVec2f)event).setValue(((SFVec2f)value).getValue());
            break;
            
        case 18: // SFVec3f
            if(value.getType() != SFVEC3F) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }
            ((EventInSFVec3f)event).setValue(((SFVec3f)value).getValue());
            break;

        // MFColor.getValue builds a new float[n][3] from the stored colors, so the event receives
        // a copy rather than the field's own SFColor objects.
        case 5: // MFColor
            if(value.getType() != MFCOLOR) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            } 
            ((EventInMFColor)event).setValue(((MFColor)value).getValue());
            break;
            
        case 7: // MFFloat
            if(value.getType() != MFFLOAT) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            } 
            ((EventInMFFloat)event).setValue(((MFFloat)value).values);
            break;

        case 9: // MFInt32
            if(value.getType() != MFINT32) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            } 
            ((EventInMFInt32)event).setValue(((MFInt32)value).values);
            break;
            
        case 13: // MFRotation
            if(value.getType() != MFROTATION) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            } 
            ((EventInMFRotation)event).setValue(((MFRotation)value).getValue());
            break;
            
        case 15: // MFString
            if(value.getType() != MFSTRING) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            } 
            ((EventInMFString)event).setValue(((MFString)value).strings);
            break;
            
        case 17: // MFVec2f
            if(value.getType() != MFVEC2F) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }
            ((EventInMFVec2f)event).setValue(((MFVec2f)value).getValue());
            break;
            
        case 19: // MFVec3f
            if(value.getType() != MFVEC3F) {
                throw new 
                    InvalidFieldException("Field types not matching : "+event.getType()+"-"+value.getType());
            }
            ((EventInMFVec3f)event).setValue(((MFVec3f)value).getValue());
            break;
        // Event codes with no case above, such as 0, 10, 11 or anything above 19, end here.
        // Because value is never consulted on this path, a null value gets this exception rather
        // than NullPointerException.
        default:
            throw new InvalidFieldException("Not supported Field Type");
        }
    }

    /**
     * Reads the event's current value and wraps it in a new field of the matching kind, using the
     * same code labels that setEventIn uses for EventIn. If an event's class does not match its
     * code, the cast throws ClassCastException.
     */
    public static Field makeField(EventOut event) throws InvalidFieldException {
        // case labels are the EventOut type codes
        switch (event.getType()) {
        case 1: // SFBool
            return new SFBool(((EventOutSFBool)event).getValue());
            
        case 4: // SFColor
            return new SFColor(((EventOutSFColor)event).getValue());

        case 6: // SFFloat
            return new SFFloat(((EventOutSFFloat)event).getValue());

        case 2: // SFImage
            // The image is rebuilt from four getters, the inverse of the four-argument setValue
            // used in setEventIn.
            EventOutSFImage im = (EventOutSFImage)event;
            return new SFImage(im.getWidth(), im.getHeight(), im.getNumComponents(), im.getPixels());

        case 8: // SFInt32
            return new SFInt32(((EventOutSFInt32)event).getValue());
            
        case 12: // SFRotation
            return new SFRotation(((EventOutSFRotation)event).getValue());
            
        case 14: // SFString
            return new SFString(((EventOutSFString)event).getValue());
            
        case 3: // SFTime
            return new SFTime(((EventOutSFTime)event).getValue());
 
        case 16: // SFVec2f
            return new SFVec2f(((EventOutSFVec2f)event).getValue());
            
        case 18: // SFVec3f
            return new SFVec3f(((EventOutSFVec3f)event).getValue());
            
        // The incoming array is copied row by row into new SFColor objects, so later changes to
        // that array do not reach the field.
        case 5: // MFColor
            return new MFColor(((EventOutMFColor)event).getValue());

        case 7: // MFFloat
            return new MFFloat(((EventOutMFFloat)event).getValue());

        case 9: // MFInt32
            return new MFInt32(((EventOutMFInt32)event).getValue());
            
        case 13: // MFRotation
            return new MFRotation(((EventOutMFRotation)event).getValue());
            
        case 15: // MFString
            return new MFString(((EventOutMFString)event).getValue());
            
        case 17: // MFVec2f
            return new MFVec2f(((EventOutMFVec2f)event).getValue());
            
        case 19: // MFVec3f
            return new MFVec3f(((EventOutMFVec3f)event).getValue());

        // The same codes that setEventIn rejects raise InvalidFieldException here instead of
        // producing a null field.
        default:
            throw new InvalidFieldException("Not supported Field Type");
        }
     }
}
