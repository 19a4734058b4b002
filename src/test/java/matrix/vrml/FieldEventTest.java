/*
 * Each case builds a fresh Node with one exposed field of the given EAI type code, sets a sample
 * Field into its eventIn and reads it back from its eventOut. Fields are compared by their
 * FieldOutputStream encoding, so a single byte-array check covers every type.
 */
package matrix.vrml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

import vrml.external.Node;

/**
 * Field.setEventIn and Field.makeField map each EAI type code onto its own Field type: a value set
 * into an eventIn comes back equal from the eventOut, another Field type is refused, and node
 * types are not supported.
 */
public class FieldEventTest {
  /**
   * Two rows of three floats, shared by the MFColor and MFVec3f samples.
   */
  static final float[][] TWO = { { 1, 0, 0 }, { 0, .5f, 1 } };
  /**
   * Pairs each type code with a sample of the matching Field type; codes 10 and 11 are left out
   * here because nodeTypesAreNotSupported covers them.
   */
  static final Object[][] BY_CODE = {
    { 1, new SFBool(true) }, { 2, new SFImage(2, 1, 2, new byte[] { 1, 2, 3, (byte) 255 }) },
    { 3, new SFTime(12.25) }, { 4, new SFColor(new float[] { .1f, .2f, .3f }) }, { 5, new MFColor(TWO) },
    { 6, new SFFloat(1.5f) }, { 7, new MFFloat(new float[] { 1, -2 }) }, { 8, new SFInt32(-7) },
    { 9, new MFInt32(new int[] { 4, 5 }) }, { 12, new SFRotation(0, 1, 0, 1.57f) },
    { 13, new MFRotation(new float[][] { { 0, 0, 1, 3 }, { 1, 0, 0, -1 } }) }, { 14, new SFString("h\u00e9") },
    { 15, new MFString(new String[] { "a", "" }) }, { 16, new SFVec2f(1, 2) },
    { 17, new MFVec2f(new float[][] { { 1, 2 }, { 3, 4 } }) }, { 18, new SFVec3f(1, 2, 3) }, { 19, new MFVec3f(TWO) } };

  /**
   * Encodes f with FieldOutputStream; the flush makes sure every written byte has reached out
   * before toByteArray is called.
   */
  static byte[] bytes(Field f) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    FieldOutputStream fields = new FieldOutputStream(out);
    fields.writeField(f);
    fields.flush();
    return out.toByteArray();
  }

  /**
   * The tests rely on the eventIn and eventOut named "f" on this node reaching the same value.
   */
  static Node node(int code) {
    Node n = new Node("Test");
    n.addExposedField(code, "f", null);
    return n;
  }

  @Test
  public void eachTypeCodeCarriesItsFieldBothWays() throws Exception {
    for (Object[] c : BY_CODE) {
      Node n = node((Integer) c[0]);
      Field.setEventIn(n.getEventIn("f"), (Field) c[1]);
      Field back = Field.makeField(n.getEventOut("f"));
      assertArrayEquals("code " + c[0], bytes((Field) c[1]), bytes(back));
    }
  }

  @Test
  public void anotherFieldTypeIsRefused() throws Exception {
    for (Object[] c : BY_CODE) {
      // Code 1 takes SFBool, so it is offered an SFInt32 instead; every other code is offered an
      // SFBool.
      Field wrong = (Integer) c[0] == 1 ? new SFInt32(1) : new SFBool(true);
      try {
        Field.setEventIn(node((Integer) c[0]).getEventIn("f"), wrong);
        fail("code " + c[0] + " took " + wrong.getClass().getSimpleName());
      } catch (InvalidFieldException expected) {
        // The message joins the expected code and the offered field's getType with a hyphen: for
        // code 8 it is "Field types not matching : 8-" followed by SFBool's type.
        assertEquals("Field types not matching : " + c[0] + "-" + wrong.getType(), expected.getMessage());
      }
    }
  }

  @Test
  public void nodeTypesAreNotSupported() throws Exception {
    // Codes 10 and 11 are node types; both setEventIn and makeField must throw for them.
    for (int code = 10; code <= 11; code++) {
      try {
        Field.setEventIn(node(code).getEventIn("f"), new SFInt32(1));
        fail("setEventIn " + code);
      } catch (InvalidFieldException expected) {
      }
      try {
        Field.makeField(node(code).getEventOut("f"));
        fail("makeField " + code);
      } catch (InvalidFieldException expected) {
      }
    }
  }
}
