package sydeno.vrserviceprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The re-INVITE that UserInteractionProcessor makes of a report, per service version. */
public class UserInteractionProcessorTest {

  private static final String REPORT = "v=0\nm=audio 0 RTP/AVP 0\n"
      + "a=ObjectName:Audio_Stream\na=LOI:LOW\na=Url:http://g/a.avi\n"
      + "m=video 0 RTP/AVP 26\n"
      + "a=ObjectName:Video_Stream\na=LOI:LOW\na=Url:http://g/v.avi\n"
      + "Clinet-ID:10.0.0.7";

  /** Returns {clientId, sdp lines} of the re-INVITE made of REPORT under a profile naming version. */
  private static String[] reInvite(String version) throws Exception {
    GalleryTestSupport.SipRecorder sip = new GalleryTestSupport.SipRecorder();
    sip.setFinalProfile(GalleryTestSupport.profile("gallery", version));
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket client = new Socket("127.0.0.1", server.getLocalPort())) {
      client.getOutputStream().write((REPORT + (char) 26).getBytes("UTF-8"));
      new UserInteractionProcessor(server.accept(), null, sip).run();
    }
    String[] r = sip.reInvites.poll();
    return new String[] {r[0], r[1].trim()};
  }

  @Test
  public void gallery2DropsVideoObjectsAndGallery4AllObjects() throws Exception {
    String[] plain = reInvite("gallery1");
    assertEquals("10.0.0.7", plain[0]);
    assertEquals(REPORT, plain[1]);

    String[] g2 = reInvite("gallery2");
    assertEquals("10.0.0.7", g2[0]);
    assertArrayEquals(new String[] {"v=0", "m=audio 0 RTP/AVP 0", "a=ObjectName:Audio_Stream",
        "a=LOI:LOW", "a=Url:http://g/a.avi", "m=video 0 RTP/AVP 26", "Clinet-ID:10.0.0.7"},
        g2[1].split("\n"));

    String[] g4 = reInvite("gallery4");
    assertEquals("10.0.0.7", g4[0]);
    assertArrayEquals(new String[] {"v=0", "m=audio 0 RTP/AVP 0", "m=video 0 RTP/AVP 26",
        "Clinet-ID:10.0.0.7"}, g4[1].split("\n"));
  }
}
