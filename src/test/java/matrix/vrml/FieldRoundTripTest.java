/*
 * Encodes each field type with FieldOutputStream and decodes it with FieldInputStream, checking
 * values, element counts, nested FieldArrays and null entries. Separate tests feed malformed byte
 * streams that must be refused and check that Field.set matches types.
 */
package matrix.vrml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Every field type written by FieldOutputStream comes back equal from FieldInputStream.
 */
public class FieldRoundTripTest {

  /**
   * Writes f, reads one field back and requires that every byte was consumed and that a non-null
   * field keeps its type; a null field is written and must read back as null.
   */
  static Field roundTrip(Field f) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    FieldOutputStream out = new FieldOutputStream(bytes);
    out.writeField(f);
    out.flush();
    FieldInputStream in = new FieldInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    Field back = in.readField();
    // A read of -1 right after readField shows no bytes were left, so a reader that skipped part
    // of an encoding fails here.
    assertEquals("whole field read", -1, in.read());
    if (f != null)
      assertEquals(f.getType(), back.getType());
    return back;
  }

  static final float[][] VEC3 = { { 1, 2, 3 }, { -4.5f, 0, 6 } };

  @Test
  public void singleValuedFields() throws IOException {
    // Deltas of zero demand exact values, so floats and doubles must travel at full precision;
    // 12345.678 in SFTime would lose digits if it passed through a float.
    assertEquals(true, ((SFBool) roundTrip(new SFBool(true))).value);
    assertArrayEquals(new float[] { .1f, .2f, .3f }, ((SFColor) roundTrip(new SFColor(new float[] { .1f, .2f, .3f }))).getValue(), 0);
    assertEquals(2.5f, ((SFFloat) roundTrip(new SFFloat(2.5f))).value, 0);
    assertEquals(-7, ((SFInt32) roundTrip(new SFInt32(-7))).value);
    assertArrayEquals(new float[] { 0, 1, 0, 1.57f }, ((SFRotation) roundTrip(new SFRotation(0, 1, 0, 1.57f))).getValue(), 0);
    // The e-acute checks that characters outside ASCII survive the string encoding.
    assertEquals("h\u00e9llo", ((SFString) roundTrip(new SFString("h\u00e9llo"))).s);
    assertEquals(12345.678, ((SFTime) roundTrip(new SFTime(12345.678))).time, 0);
    assertArrayEquals(new float[] { 1, -2 }, ((SFVec2f) roundTrip(new SFVec2f(1, -2))).getValue(), 0);
    assertArrayEquals(new float[] { 1, 2, 3 }, ((SFVec3f) roundTrip(new SFVec3f(1, 2, 3))).getValue(), 0);

    // A 2x1 image with 3 components holds 2*1*3 = 6 pixel bytes; (byte) 255 checks that a byte
    // with its high bit set comes back unchanged.
    SFImage img = (SFImage) roundTrip(new SFImage(2, 1, 3, new byte[] { 1, 2, 3, 4, 5, (byte) 255 }));
    assertEquals(2, img.width);
    assertEquals(1, img.height);
    assertEquals(3, img.components);
    assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, (byte) 255 }, img.pixels);
  }

  @Test
  public void multiValuedFields() throws IOException {
    assertArrayEquals(VEC3, ((MFColor) roundTrip(new MFColor(VEC3))).getValue());
    assertArrayEquals(new float[] { 1, 2.5f }, ((MFFloat) roundTrip(new MFFloat(new float[] { 1, 2.5f }))).values, 0);
    assertArrayEquals(new int[] { 3, -1 }, ((MFInt32) roundTrip(new MFInt32(new int[] { 3, -1 }))).values);
    float[][] rots = { { 0, 0, 1, 3.14f }, { 1, 0, 0, -1 } };
    assertArrayEquals(rots, ((MFRotation) roundTrip(new MFRotation(rots))).getValue());
    assertArrayEquals(new String[] { "a", "", "b c" }, ((MFString) roundTrip(new MFString(new String[] { "a", "", "b c" }))).strings);
    float[][] vec2 = { { 1, 2 }, { 3, 4 } };
    assertArrayEquals(vec2, ((MFVec2f) roundTrip(new MFVec2f(vec2))).getValue());
    assertArrayEquals(VEC3, ((MFVec3f) roundTrip(new MFVec3f(VEC3))).getValue());
    // An empty MFFloat must come back as an empty array, with length zero.
    assertEquals(0, ((MFFloat) roundTrip(new MFFloat(new float[0]))).values.length);
  }

  @Test
  public void fieldArraysNestAndCarryNulls() throws IOException {
    // The null slot in the inner array checks that an absent field is encoded and restored as null
    // inside a nested FieldArray.
    FieldArray inner = new FieldArray(new Field[] { new SFInt32(1), null });
    FieldArray outer = new FieldArray(new Field[] { new SFString("x"), inner, new MFVec3f(VEC3) });
    FieldArray back = (FieldArray) roundTrip(outer);
    assertEquals(3, back.size());
    assertEquals("x", ((SFString) back.fieldAt(0)).s);
    FieldArray in = (FieldArray) back.fieldAt(1);
    assertEquals(1, ((SFInt32) in.fieldAt(0)).value);
    assertNull(in.fieldAt(1));
    assertArrayEquals(VEC3, ((MFVec3f) back.fieldAt(2)).getValue());
    assertNull(roundTrip(null));
  }

  @Test
  public void badStreamsAreRefused() throws IOException {
    // Each stream starts with a type byte; in the image case width 2, height 2 and 1 component
    // need 4 pixel bytes but only one follows. The catch accepts either exception type, so the
    // test does not fix which one each case throws.
    byte[][] bad = {
      { Field.SFNODE },                       // node types do not travel (unchecked)
      { Field.MFFLOAT, -1, -1, -1, -1 },      // negative count
      { Field.SFIMAGE, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0, 1, 9 }, // pixels cut short
    };
    for (int i = 0; i < bad.length; i++) {
      try {
        new FieldInputStream(new ByteArrayInputStream(bad[i])).readField();
        fail("stream " + i + " accepted");
      } catch (IOException | UnsupportedFieldTypeException expected) {
      }
    }
  }

  @Test
  public void setRefusesAnotherType() throws InvalidFieldException {
    SFVec3f v = new SFVec3f(0, 0, 0);
    // set with the same type copies the value in; offering another type must throw
    // InvalidFieldException.
    v.set(new SFVec3f(1, 2, 3));
    assertArrayEquals(new float[] { 1, 2, 3 }, v.getValue(), 0);
    try {
      v.set(new SFVec2f(1, 2));
      fail("SFVec2f set into SFVec3f");
    } catch (InvalidFieldException expected) {
    }
  }
}
