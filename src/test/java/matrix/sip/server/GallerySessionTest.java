package matrix.sip.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sydeno.vrserviceprocessor.GalleryTestSupport.profile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import sydeno.vrserviceprocessor.GalleryTestSupport;
import sydeno.vrserviceprocessor.galleryservice.streamtransmitter.AudioSleepThread;

/**
 * The SIP controller's session events drive the gallery service on 8095/8096;
 * the client is 127.0.0.2 (the transmitter sends from the same port number on this host).
 */
public class GallerySessionTest {

  private static final String PAGE = "<html><body>gallery model</body></html>\n";

  /**
   * Request lines the local web server receives.
   */
  private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
  private GalleryTestSupport.SipRecorder sip;
  private ServerSocket web;
  private DatagramSocket rtp;
  private File movie;

  @Before
  public void start() throws Exception {
    Assume.assumeTrue(GalleryTestSupport.portsFree(8095, 8096));
    sip = new GalleryTestSupport.SipRecorder();
    web = GalleryTestSupport.webServer(PAGE, requests);
    // Retries ephemeral ports until one is even, at most 65000, and both it and the next number
    // bind on the local host. The transmitter sends from the same port number, and RTCP uses the
    // next one.
    while (rtp == null) {
      DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
      int port = s.getLocalPort();
      try {
        // Example: 40001 is odd and is dropped. 40002 is kept if 40002 and 40003 both bind on the
        // local host.
        if (port % 2 == 1 || port > 65000)
          throw new IOException("RTP wants an even port below the RTCP one");
        new DatagramSocket(port, InetAddress.getLocalHost()).close();
        new DatagramSocket(port + 1, InetAddress.getLocalHost()).close();
        rtp = s;
        rtp.setSoTimeout(5000);
      } catch (IOException e) {
        // The rejected socket is closed before the next try.
        s.close();
      }
    }
  }

  @After
  public void stop() throws Exception {
    // Only when the controller started a listener. The cast reaches its listener field.
    if (sip != null && ((ServerSipController) sip).serviceRequestListener != null) {
      ((ServerSipController) sip).serviceRequestListener.setListening(false);
      // After listening is switched off, one last request is sent, with a profile naming no
      // objects, so the listener thread gets one more connection to handle.
      sip.setFinalProfile(profile("none", "none"));
      request("Call-ID:stop");
      GalleryTestSupport.stopUserInteractionListener();
      Thread listener = GalleryTestSupport.thread("ServiceRequestListenerThread");
      if (listener != null)
        listener.join(5000);
    }
    // Waits up to 20 s for each audio thread, so its packets and ports don't reach the next test.
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t instanceof AudioSleepThread)
        t.join(20000);
    if (web != null)
      web.close();
    if (rtp != null)
      rtp.close();
    if (movie != null)
      movie.delete();
  }

  /** A request to 8095 once ServiceRequestListener listens there. */
  private static String request(String text) throws Exception {
    // Up to 51 tries 100 ms apart, about 5 s, while nothing accepts on 8095 yet. Any other error
    // is thrown at once.
    for (int tries = 0; ; tries++) {
      try {
        return GalleryTestSupport.request(8095, text);
      } catch (ConnectException e) {
        if (tries == 50)
          throw e;
        Thread.sleep(100);
      }
    }
  }

  private int payloadType() throws IOException {
    DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
    rtp.receive(packet);
    // The second RTP header byte holds the marker bit and the 7-bit payload type. Masking with
    // 0x7f drops the marker, so 0x85 gives 5.
    return packet.getData()[1] & 0x7f;
  }

  /** True when the packets stop within the time: half a second passes without one. */
  private boolean quietWithin(long millis) throws IOException {
    // A 500 ms receive timeout: a gap that long counts as stopped.
    rtp.setSoTimeout(500);
    // Keeps reading until the time is up. It returns false if packets were still arriving then.
    for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
      try {
        payloadType();
      } catch (SocketTimeoutException e) {
        return true;
      }
    }
    return false;
  }

  /** A movie like the gallery's: video as track 0 (8x8 RGB), its sound as track 1 (8 kHz). */
  private File movie(int seconds) throws IOException {
    movie = File.createTempFile("movie", ".avi");
    int frame = 8 * 8 * 3;
    // Each second holds one 192-byte frame (8x8x3) and 16000 bytes of 16-bit mono 8 kHz sound,
    // plus two 8-byte chunk headers, which gives frame + 16016.
    ByteBuffer b = ByteBuffer.allocate(512 + (frame + 16016) * seconds).order(ByteOrder.LITTLE_ENDIAN);
    // The RIFF size is written as 0 here and filled in at the end.
    b.put("RIFF".getBytes()).putInt(0).put("AVI LIST".getBytes()).putInt(4 + 64 + 2 * 124);
    // One frame per 1,000,000 µs, so one frame a second. Flag 0x10 marks an index, and the header
    // names seconds frames, 2 streams and an 8x8 size.
    b.put("hdrlavih".getBytes()).putInt(56).putInt(1000000).putInt(0).putInt(0).putInt(0x10)
        .putInt(seconds).putInt(0).putInt(2).putInt(0).putInt(8).putInt(8).put(new byte[16]);
    // Video stream: 1 frame/s for seconds frames, with a 40-byte bitmap header for 8x8, 1 plane,
    // 24 bits, uncompressed, image size frame.
    streamHeader(b, "vids", 1, seconds, 0, 40).putInt(40).putInt(8).putInt(8).putShort((short) 1)
        .putShort((short) 24).putInt(0).putInt(frame).put(new byte[16]);
    // Audio stream: 8000 samples/s and 8000*seconds long, each sample 2 bytes. The format is PCM,
    // 1 channel, 8000 Hz, 16000 bytes/s, block 2, 16 bits.
    streamHeader(b, "auds", 8000, 8000 * seconds, 2, 16).putShort((short) 1).putShort((short) 1)
        .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
    // Points at the "movi" fourcc, after the LIST id and its size. Index offsets count from here,
    // and movi - 4 is where the list size goes.
    int movi = b.position() + 8;
    b.put("LIST".getBytes()).putInt(0).put("movi".getBytes());
    ByteBuffer index = ByteBuffer.allocate(32 * seconds).order(ByteOrder.LITTLE_ENDIAN);
    for (int s = 0; s < seconds; s++) {
      // Index entry: chunk id, keyframe flag 0x10, offset and size. It is written before the
      // chunk, so the offset is that of the chunk's header.
      index.put("00db".getBytes()).putInt(0x10).putInt(b.position() - movi).putInt(frame);
      b.put("00db".getBytes()).putInt(frame).put(new byte[frame]);
      index.put("01wb".getBytes()).putInt(0x10).putInt(b.position() - movi).putInt(16000);
      b.put("01wb".getBytes()).putInt(16000);
      // A 440 Hz sine at amplitude 8000, with 8000 samples filling the one second.
      for (int i = 0; i < 8000; i++)
        b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
    }
    // The movi list size: bytes from the "movi" fourcc to the end of the last chunk.
    b.putInt(movi - 4, b.position() - movi);
    b.put("idx1".getBytes()).putInt(index.position()).put(index.array(), 0, index.position());
    // The RIFF size is the file length minus the 8 bytes of "RIFF" and the size field.
    b.putInt(4, b.position() - 8);
    try (FileOutputStream out = new FileOutputStream(movie)) {
      out.write(b.array(), 0, b.position());
    }
    return movie;
  }

  private static ByteBuffer streamHeader(ByteBuffer b, String type, int rate, int length, int sampleSize,
      int format) {
    // The list size counts "strl" (4), the strh chunk (8 + 56) and the strf header (8) plus the
    // format. The 16 zero bytes after the type fill the handler, flags, priority, language and
    // initial frames. Then come scale 1, rate, start, length, buffer size, quality -1, sample size
    // and an 8-byte frame rectangle.
    return b.put("LIST".getBytes()).putInt(4 + 64 + 8 + format).put("strlstrh".getBytes()).putInt(56)
        .put(type.getBytes()).put(new byte[16]).putInt(1).putInt(rate).putInt(0).putInt(length).putInt(0)
        .putInt(-1).putInt(sampleSize).putLong(0).put("strf".getBytes()).putInt(format);
  }

  /** INVITE, Call-ID request: the model page comes back, the audio streams, its end is reported. */
  @Test(timeout = 60000)
  public void establishedSessionServesModelStreamsAudioAndReportsItsEnd() throws Exception {
    String url = movie(1).toURI().toString();
    sip.handleSessionEstablishedEvent(profile("gallery", "gallery1",
        "model http://127.0.0.1:" + web.getLocalPort() + "/model.html 0 html",
        "audio " + url + " " + rtp.getLocalPort() + " ULAW"), "127.0.0.1");
    String reply = request("Call-ID:127.0.0.1");
    assertEquals("GET /model.html HTTP/1.1", requests.poll(5, TimeUnit.SECONDS));
    assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK\n") && reply.endsWith("\n" + PAGE));
    assertEquals(5, payloadType()); // DVI: the first format offered, as ULAW names no other

    // Waits for the re-INVITE that reports the end of the one-second audio. It goes to the client
    // address 127.0.0.2.
    String[] reInvite = sip.reInvites.poll(30, TimeUnit.SECONDS);
    assertEquals("127.0.0.2", reInvite[0]);
    assertTrue(reInvite[1], reInvite[1].contains("m=audio 0 RTP/AVP 0\na=ObjectName:Audio_Stream\n"
        + "a=LOI:LOW\na=Url:" + url + "\nm=video 0 RTP/AVP 26\nClinet-ID:127.0.0.2"));
  }

  /** An UPDATE with another Format restarts the stream with it, one without the object stops it. */
  @Test(timeout = 60000)
  public void updatedSessionRestartsWithNewCodecAndStopsDroppedObject() throws Exception {
    String audio = "audio " + movie(4).toURI() + " " + rtp.getLocalPort();
    sip.handleSessionEstablishedEvent(profile("gallery", "gallery1", audio + " ULAW"), "127.0.0.1");
    // The profile has audio but no model, so the reply is empty.
    assertEquals("", request("Call-ID:127.0.0.1"));
    assertEquals(5, payloadType());

    // The same object with Format GSM. Up to 100 packets are read, since packets of the old stream
    // (5) may still be queued, until payload type 3, GSM, appears.
    sip.handleSessionUpdatedEvent(profile("gallery", "gallery1", audio + " GSM"), "127.0.0.1");
    int type = 5;
    for (int i = 0; i < 100 && type != 3; i++)
      type = payloadType();
    assertEquals(3, type);

    // A profile without the audio object stops the stream.
    sip.handleSessionUpdatedEvent(profile("gallery", "gallery1"), "127.0.0.1");
    assertTrue("still streaming", quietWithin(3000));
  }

  /**
   * A request without Call-ID is not served, one that fails is closed, and neither waits for
   * a connection that stays open.
   */
  @Test(timeout = 60000)
  public void requestsAreAnsweredWhileAnotherConnectionStaysOpen() throws Exception {
    sip.handleSessionEstablishedEvent(profile("gallery", "gallery1",
        "model http://127.0.0.1:" + web.getLocalPort() + "/model.html 0 html"), "127.0.0.1");
    // Without the "Call-ID:" prefix the request is answered with nothing.
    assertEquals("", request("127.0.0.1"));
    // An idle connection stays open on 8095 while the next request must still be answered.
    try (Socket open = new Socket("127.0.0.1", 8095)) {
      // A profile with no objects makes the next request fail, and that request is answered empty.
      sip.setFinalProfile("<Service_Profile/>");
      assertEquals("", request("Call-ID:127.0.0.1"));
    }
  }

  @Test(timeout = 60000)
  public void nonGalleryProfileIsIgnored() throws Exception {
    sip.handleSessionEstablishedEvent(profile("chat", "gallery1",
        "model http://127.0.0.1:" + web.getLocalPort() + "/model.html 0 html",
        "audio " + movie(1).toURI() + " " + rtp.getLocalPort() + " ULAW"), "127.0.0.1");
    // For a "chat" profile, nothing is served: there is no reply, no web request and no packets.
    assertEquals("", request("Call-ID:127.0.0.1"));
    assertTrue(requests.isEmpty());
    assertTrue(quietWithin(1000));
  }
}
