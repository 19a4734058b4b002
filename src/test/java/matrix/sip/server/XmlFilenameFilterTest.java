/*
 * Checks that XmlFilenameFilter, used through File.list, keeps names whose final extension is xml
 * in any letter case and drops the rest, working in a fresh temporary directory that it empties
 * and removes afterwards.
 */
package matrix.sip.server;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class XmlFilenameFilterTest {

  @Test
  public void listsOnlyFilesWhoseLastExtensionIsXml() throws IOException {
    File dir = Files.createTempDirectory("profiles").toFile();
    // "B.XML" shows that case is ignored, "a.xml.bak" that only the last extension counts, and
    // "noext" covers a name with no dot.
    String[] names = { "a.xml", "B.XML", "profile.v2.xml", "notes.txt", "a.xml.bak", "noext" };
    try {
      for (int i = 0; i < names.length; i++)
        new File(dir, names[i]).createNewFile();
      String[] listed = dir.list(new XmlFilenameFilter());
      // File.list gives no fixed order, so the result is sorted; String order puts uppercase
      // "B.XML" before "a.xml".
      Arrays.sort(listed);
      assertArrayEquals(new String[] { "B.XML", "a.xml", "profile.v2.xml" }, listed);
    } finally {
      for (int i = 0; i < names.length; i++)
        new File(dir, names[i]).delete();
      // The directory delete can succeed only after the loop above has removed its files.
      dir.delete();
    }
  }
}
