/*
 * Runs a local listener on port 8096 that queues each message EventManager sends there, then
 * builds EventManagers from event, location and URL triples and checks the object,
 * level-of-interest and URL lists they hold and the SDP text they send. Each construction is
 * expected to send one message, so every test takes one entry from the shared queue per
 * EventManager it builds, keeping later tests from reading earlier messages.
 */
package sydeno.vrserviceprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** EventManager's object lists, URL rewriting and the SDP it sends to 8096. */
public class EventManagerTest {

  /**
   * Bound once for the whole class and closed in close(); closing it is what ends the accept loop.
   */
  private static ServerSocket server;
  /**
   * Shared by all tests, so test order does not matter as long as each test removes every message
   * it causes.
   */
  private static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

  /** Stands where UserInteractionListener listens, keeping each message (to byte 26) once its sender closes. */
  @BeforeClass
  public static void listen() throws IOException {
    // Assume rather than assert, so a busy port skips the class instead of failing it.
    Assume.assumeTrue(GalleryTestSupport.portsFree(8096));
    server = new ServerSocket(8096, 5, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread("8096 stand-in") {
      public void run() {
        while (true) {
          try (Socket s = server.accept()) {
            StringBuilder text = new StringBuilder();
            InputStream in = s.getInputStream();
            int c;
            // Reads until the terminating byte 26 or the end of the stream.
            while ((c = in.read()) != 26 && c != -1)
              text.append((char) c);
            // A message is kept only once the sender has closed: either the stream already ended,
            // or the byte after 26 is the end. A connection that closes with nothing sent is kept
            // as "", which missingTemplateSendsNothing relies on.
            if (c == -1 || in.read() == -1)
              received.add(text.toString());
          } catch (IOException e) {
            // Closing the server in close() makes accept throw, which ends the thread; an error
            // while reading a single connection ends it too.
            return;
          }
        }
      }
    };
    // Daemon, so this loop cannot keep the JVM alive after the tests finish.
    t.setDaemon(true);
    t.start();
  }

  @AfterClass
  public static void close() throws IOException {
    if (server != null)
      server.close();
  }

  private static String sent() throws InterruptedException {
    // Waits up to 10 seconds because messages are added by the listener thread, not by the thread
    // running the test.
    String text = received.poll(10, TimeUnit.SECONDS);
    assertTrue("nothing reached 8096", text != null);
    return text;
  }

  /**
   * Reads the three lists straight from EventManager's fields; List.equals compares elements in
   * order, so Arrays.asList results match any List type.
   */
  private static void assertLists(EventManager em, List<?> objects, List<?> lois, List<?> urls) {
    assertEquals(objects, em.objects);
    assertEquals(lois, em.LOIs);
    assertEquals(urls, em.ObjectUrls);
  }

  @Test
  public void eventsChooseObjectsAndLevels() throws Exception {
    // Arguments are an address, a client id, then one or more triples of event, location and URL.
    String a = "http://127.0.0.1/a";
    String v = "http://127.0.0.1/v";
    // endaudio gives a LOW audio object in gallery2 but nothing in gallery4, endvideo does the
    // reverse, and a start event with location "any" gives HIGH.
    assertLists(new EventManager("127.0.0.1", "c", "endaudio", "gallery2", a),
        Arrays.asList("Audio_Stream"), Arrays.asList("LOW"), Arrays.asList(a));
    assertLists(new EventManager("127.0.0.1", "c", "endaudio", "gallery4", a),
        Arrays.asList(), Arrays.asList(), Arrays.asList());
    assertLists(new EventManager("127.0.0.1", "c", "startaudio", "any", a),
        Arrays.asList("Audio_Stream"), Arrays.asList("HIGH"), Arrays.asList(a));
    assertLists(new EventManager("127.0.0.1", "c", "endvideo", "gallery4", v, "video"),
        Arrays.asList("Video_Stream"), Arrays.asList("LOW"), Arrays.asList(v));
    assertLists(new EventManager("127.0.0.1", "c", "endvideo", "gallery2", v, "video"),
        Arrays.asList(), Arrays.asList(), Arrays.asList());
    assertLists(new EventManager("127.0.0.1", "c", "startvideo", "any", v, "video"),
        Arrays.asList("Video_Stream"), Arrays.asList("HIGH"), Arrays.asList(v));
    // Two triples add one entry per list each, in argument order.
    assertLists(new EventManager("127.0.0.1", "c", "startaudio", "matrix1", a, "startvideo", "matrix1", v),
        Arrays.asList("Audio_Stream", "Video_Stream"), Arrays.asList("HIGH", "HIGH"), Arrays.asList(a, v));
    assertLists(new EventManager("127.0.0.1", "c", "endaudio", "gallery1", a, "endvideo", "gallery1", v),
        Arrays.asList("Audio_Stream", "Video_Stream"), Arrays.asList("LOW", "LOW"), Arrays.asList(a, v));
    // audioAOI2 adds object "audio" at MEDIUM but no URL, and the empty second triple adds
    // nothing, so the URL list stays empty while the other two lists hold one entry.
    assertLists(new EventManager("127.0.0.1", "c", "audioAOI2", "matrix1", a, "", "", ""),
        Arrays.asList("audio"), Arrays.asList("MEDIUM"), Arrays.asList());
    // All nine constructions above send a message ending in the client id, including the two that
    // build no objects.
    for (int i = 0; i < 9; i++)
      assertTrue(sent().endsWith("Clinet-ID:c"));
  }

  /**
   * Underscores in the URLs go back to dots, and each section of the shipped template gets the
   * attributes of its object before the next m= line.
   */
  @Test
  public void sdpCarriesRewrittenUrlsPerMediaSection() throws Exception {
    // "161_53_65_10" and "clip_avi" show both rewrites: underscores become dots in the address and
    // before the extension, while "gallery" has none to change.
    EventManager em = new EventManager("127.0.0.1", "10.1.2.3", "endaudio", "gallery1",
        "http://161_53_65_10:8080/gallery/clip_avi", "endvideo", "gallery1",
        "http://gallery:8080/film_mov");
    assertEquals(Arrays.asList("http://161.53.65.10:8080/gallery/clip.avi",
        "http://gallery:8080/film.mov"), em.ObjectUrls);
    // Only the text from the first m= line on is compared, so the template's header lines after
    // "v=0" are left unchecked.
    String sdp = sent();
    assertTrue(sdp, sdp.startsWith("v=0\n"));
    assertEquals("m=audio 0 RTP/AVP 0\n"
        + "a=ObjectName:Audio_Stream\na=LOI:LOW\na=Url:http://161.53.65.10:8080/gallery/clip.avi\n"
        + "m=video 0 RTP/AVP 26\n"
        + "a=ObjectName:Video_Stream\na=LOI:LOW\na=Url:http://gallery:8080/film.mov\n"
        + "Clinet-ID:10.1.2.3", sdp.substring(sdp.indexOf("m=audio")));
  }

  /** An address with fewer than three underscores, a URL without ":8080", one without extension. */
  @Test
  public void urlsOfOtherShapesAreRewritten() throws Exception {
    // "gallery_hr" has a single underscore rather than the three of a dotted IP, and the second
    // URL has no ":8080".
    EventManager em = new EventManager("127.0.0.1", "c", "endaudio", "gallery1",
        "http://gallery_hr:8080/clip_wav", "endvideo", "gallery1", "http://gallery/film_mov");
    assertEquals(Arrays.asList("http://gallery.hr:8080/clip.wav", "http://gallery/film.mov"),
        em.ObjectUrls);
    // The SDP carries the rewritten URL, not the one passed in.
    assertTrue(sent().endsWith("a=Url:http://gallery/film.mov\nClinet-ID:c"));
    // A path ending in "/" has no extension to restore, so only the address changes.
    em = new EventManager("127.0.0.1", "c", "startaudio", "gallery1", "http://127_0_0_1:8080/gallery/");
    assertEquals(Arrays.asList("http://127.0.0.1:8080/gallery/"), em.ObjectUrls);
    // Takes this construction's message out of the queue so it cannot reach the next test.
    sent();
  }

  /** Without the SDP template nothing is sent and the connection is closed. */
  @Test
  public void missingTemplateSendsNothing() throws Exception {
    // The template is the file sdpcontent.txt in the working directory; the assertTrue makes the
    // test fail, rather than pass for the wrong reason, if that file is not there.
    File template = new File("sdpcontent.txt");
    File moved = new File("sdpcontent.txt.moved");
    assertTrue(template.renameTo(moved));
    try {
      new EventManager("127.0.0.1", "c", "startaudio", "gallery1", "http://127.0.0.1/a");
    } finally {
      // Restored in finally so that a throwing constructor does not leave the template missing for
      // the other tests.
      moved.renameTo(template);
    }
    // An empty message means the listener saw the connection close without receiving any bytes.
    assertEquals("", sent());
  }
}
