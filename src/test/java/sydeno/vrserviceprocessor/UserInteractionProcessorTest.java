package sydeno.vrserviceprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The re-INVITE that UserInteractionProcessor makes of a report, per service version. */
public class UserInteractionProcessorTest {

  /**
   * The last line is spelled Clinet-ID, which is the key the processor reads. A report ending in
   * Client-ID makes no re-INVITE.
   */
  private static final String REPORT = "v=0\nm=audio 0 RTP/AVP 0\n"
      + "a=ObjectName:Audio_Stream\na=LOI:LOW\na=Url:http://g/a.avi\n"
      + "m=video 0 RTP/AVP 26\n"
      + "a=ObjectName:Video_Stream\na=LOI:LOW\na=Url:http://g/v.avi\n"
      + "Clinet-ID:10.0.0.7";

  /**
   * Returns {clientId, sdp} of the re-INVITE made of report under a profile naming version, null if
   * none; reset breaks the connection after the report instead of ending it with byte 26.
   */
  private static String[] reInvite(String version, String report, boolean reset) throws Exception {
    GalleryTestSupport.SipRecorder sip = new GalleryTestSupport.SipRecorder();
    sip.setFinalProfile(GalleryTestSupport.profile("gallery", version));
    // Port 0 lets the system pick a free port, and the backlog of 1 is enough for the single
    // client.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket client = new Socket("127.0.0.1", server.getLocalPort())) {
      // Byte 26 marks the end of a complete report. The reset case leaves it off so the report
      // stays unterminated.
      client.getOutputStream().write((reset ? report : report + (char) 26).getBytes("UTF-8"));
      if (reset) {
        // With a linger of 0, close() resets the connection instead of ending it normally. The
        // processor then sees a broken stream, not end of input.
        client.setSoLinger(true, 0);
        client.close();
      }
      // run() executes on this thread, so any re-INVITE is already recorded when it returns.
      new UserInteractionProcessor(server.accept(), null, sip).run();
      if (!reset) {
        client.setSoTimeout(5000);
        // The processor must have closed its end, so this read sees end of stream within 5 s.
        assertEquals(-1, client.getInputStream().read());
      }
    }
    String[] r = sip.reInvites.poll();
    // The SDP is trimmed so that comparisons ignore whitespace around it.
    return r == null ? null : new String[] {r[0], r[1].trim()};
  }

  @Test
  public void gallery2DropsVideoObjectsAndGallery4AllObjects() throws Exception {
    String[] plain = reInvite("gallery1", REPORT, false);
    assertEquals("10.0.0.7", plain[0]);
    assertEquals(REPORT, plain[1]);

    String[] g2 = reInvite("gallery2", REPORT, false);
    assertEquals("10.0.0.7", g2[0]);
    assertArrayEquals(new String[] {"v=0", "m=audio 0 RTP/AVP 0", "a=ObjectName:Audio_Stream",
        "a=LOI:LOW", "a=Url:http://g/a.avi", "m=video 0 RTP/AVP 26", "Clinet-ID:10.0.0.7"},
        g2[1].split("\n"));

    String[] g4 = reInvite("gallery4", REPORT, false);
    assertEquals("10.0.0.7", g4[0]);
    assertArrayEquals(new String[] {"v=0", "m=audio 0 RTP/AVP 0", "m=video 0 RTP/AVP 26",
        "Clinet-ID:10.0.0.7"}, g4[1].split("\n"));
  }

  /** gallery2 keeps the last line of a report without video, gallery4 that of a one-line report. */
  @Test
  public void filtersKeepTheLastLine() throws Exception {
    // This is the report cut just before its video section, with the Clinet-ID line put back as
    // the last line.
    String audio = REPORT.substring(0, REPORT.indexOf("m=video")) + "Clinet-ID:10.0.0.7";
    assertEquals(audio, reInvite("gallery2", audio, false)[1]);
    assertEquals("Clinet-ID:10.0.0.7", reInvite("gallery4", "Clinet-ID:10.0.0.7", false)[1]);
  }

  /** An empty report, one without Clinet-ID, or one cut off by a broken connection. */
  @Test
  public void incompleteReportsMakeNoReInvite() throws Exception {
    assertNull(reInvite("gallery2", "", false));
    assertNull(reInvite("gallery1", "v=0\nClient-ID:10.0.0.7", false));
    // Two characters are dropped and the connection is reset, so the processor never sees a
    // finished report.
    assertNull(reInvite("gallery1", REPORT.substring(0, REPORT.length() - 2), true));
  }
}
