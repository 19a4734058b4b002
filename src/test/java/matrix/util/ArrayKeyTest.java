/*
 * Checks that ArrayKey lets an Object array act as a HashMap key, matching on equal elements in
 * the same order and length rather than on array identity.
 */
package matrix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

public class ArrayKeyTest {

  @Test
  public void arraysWithEqualElementsFindTheSameEntry() {
    HashMap<ArrayKey, String> map = new HashMap<ArrayKey, String>();
    map.put(new ArrayKey(new Object[] { "room", Integer.valueOf(7) }), "value");
    // new String gives a distinct object equal to "room", so this lookup succeeds only through
    // element equality.
    assertEquals("value", map.get(new ArrayKey(new Object[] { new String("room"), Integer.valueOf(7) })));
    // Swapping the element order, shortening the array, or comparing with a bare array must each
    // fail to match.
    assertNull(map.get(new ArrayKey(new Object[] { Integer.valueOf(7), "room" })));
    assertNull(map.get(new ArrayKey(new Object[] { "room" })));
    assertFalse(new ArrayKey(new Object[] { "room" }).equals(new ArrayKey(new Object[] { "room", "x" })));
    assertFalse(new ArrayKey(new Object[] { "room" }).equals(new Object[] { "room" }));
  }
}
