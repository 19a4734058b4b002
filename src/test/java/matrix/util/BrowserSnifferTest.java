/*
 * Checks that BrowserSniffer.getVendor classifies the java.vendor system property, overwriting it
 * for each case and putting the old value back.
 */
package matrix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BrowserSnifferTest {

  @Test
  public void vendorIsTakenFromJavaVendor() {
    String old = System.getProperty("java.vendor");
    try {
      // "MICROSOFT" expects the same result as "Microsoft Corp.", so letter case must not matter;
      // any other vendor maps to UNKNOWN_VENDOR.
      String[] vendors = { "Netscape Communications Corporation", "Microsoft Corp.", "MICROSOFT", "Oracle Corporation" };
      int[] expected = { BrowserSniffer.NETSCAPE, BrowserSniffer.MICROSOFT, BrowserSniffer.MICROSOFT, BrowserSniffer.UNKNOWN_VENDOR };
      for (int i = 0; i < vendors.length; i++) {
        System.setProperty("java.vendor", vendors[i]);
        assertEquals(vendors[i], expected[i], BrowserSniffer.getVendor());
      }
    } finally {
      // The property is JVM-wide, so restoring it keeps later tests from seeing the last test
      // value.
      System.setProperty("java.vendor", old);
    }
  }
}
