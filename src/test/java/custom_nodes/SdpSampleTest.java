/*
 * Captures everything that the package's Test.main prints to standard output, then checks the
 * result line by line: the object lines are gone, 19 lines remain, and the chosen lines sit at the
 * expected places.
 */
package custom_nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class SdpSampleTest {

  /** Test prints the SDP sample without its ObjectName, LOI and Url lines, all others in order. */
  @org.junit.Test
  public void printsSampleWithoutObjectLines() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // Uses autoflush and UTF-8, so the bytes collected here decode with the same charset that
    // toString uses below.
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    try {
      // The name Test refers to the class in this package; the JUnit annotation above is written
      // with its full name, so the two names do not clash.
      Test.main(new String[0]);
    } finally {
      // Restoring in finally keeps later tests printing to the real console even if main throws.
      System.setOut(out);
    }
    String printed = bytes.toString("UTF-8").trim();
    assertFalse(printed, printed.matches("(?s).*(ObjectName|LOI|Url).*"));
    // Splits on both Unix and Windows line ends; the trim above removes blank lines at either end,
    // so lines[0] is the first printed line.
    String[] lines = printed.split("\r?\n");
    assertEquals(19, lines.length);
    assertEquals("v=0", lines[0]);
    assertEquals("m=audio 22222 RTP/AVP 0 3 mpeg", lines[4]);
    assertEquals("a=Loss:1", lines[10]);
    assertEquals("m=video 22224 RTP/AVP 34 mpeg", lines[11]);
    assertEquals("a=Client-ID:asfg", lines[18]);
  }
}
