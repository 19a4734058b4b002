/*
 * Checks that FieldArray.set copies the source's list of fields, that set refuses a value that is
 * not a FieldArray, and that reading a FieldArray from a stream rejects a negative element count.
 */
package matrix.vrml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class FieldArrayTest {

  @Test
  public void setCopiesTheListAndRefusesOtherTypes() throws Exception {
    FieldArray source = new FieldArray(new Field[] { new SFInt32(1) });
    FieldArray target = new FieldArray();
    target.set(source);
    // Growing the source after set must leave the target at one element, so set cannot share the
    // source's list.
    source.addField(new SFInt32(2));
    assertEquals(1, target.size());
    assertEquals(1, ((SFInt32) target.fieldAt(0)).value);
    try {
      target.set(new SFInt32(3));
      fail("SFInt32 set into FieldArray");
    } catch (InvalidFieldException expected) {
    }
    try {
      // Four 0xFF bytes read back as the count -1, which the constructor must refuse with an
      // IOException.
      new FieldArray(new ByteArrayInputStream(new byte[] { -1, -1, -1, -1 }));
      fail("negative count accepted");
    } catch (IOException expected) {
    }
  }
}
