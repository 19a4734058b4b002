package sydeno.vrserviceprocessor.galleryservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

import sydeno.vrserviceprocessor.GalleryTestSupport;
import sydeno.vrserviceprocessor.ServicesData;
import sydeno.vrserviceprocessor.UserInteractionListener;
import sydeno.vrserviceprocessor.galleryservice.streamtransmitter.AudioSleepThread;
import sydeno.vrserviceprocessor.galleryservice.streamtransmitter.AudioVideoFormats;

public class GalleryProcessorTest {

  /** A model URL without scheme: host and port before the first '/', the whole rest is the page. */
  @Test(timeout = 20000)
  public void modelUrlWithoutSchemeIsFetchedAndForwardedUpToHtmlEnd() throws Exception {
    // Holds each request line the test web server receives, so the test can check the path
    // GalleryProcessor sent.
    BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    // The page is followed by more text after its closing tag, so the forwarded bytes show where
    // forwarding stops.
    try (ServerSocket web = GalleryTestSupport.webServer(
            "<html><body>model</body></html>\nafter the page\n", requests);
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket client = new Socket("127.0.0.1", server.getLocalPort());
        Socket socket = server.accept()) {
      GalleryProcessor gallery = new GalleryProcessor(new ServicesData());
      ByteArrayOutputStream forwarded = new ByteArrayOutputStream();
      gallery.processService(forwarded, GalleryTestSupport.profile("gallery", "gallery1",
          "model 127.0.0.1:" + web.getLocalPort() + "/gallery/rooms/model.html 0 html"), socket, "s1");
      // The request must name only the path, "/gallery/rooms/model.html", without the host and
      // port.
      assertEquals("GET /gallery/rooms/model.html HTTP/1.1", requests.poll(5, TimeUnit.SECONDS));
      // serverPort holds the port parsed out of the model URL.
      assertEquals(web.getLocalPort(), gallery.serverPort);
      String page = forwarded.toString("UTF-8");
      // The forwarded text ends with a newline and the page up to its closing tag, and the "after
      // the page" line is missing.
      assertTrue(page, page.endsWith("\n<html><body>model</body></html>\n"));
      // A read of -1 shows that the accepted end of this connection was closed once the page had
      // been forwarded.
      assertEquals(-1, client.getInputStream().read());
    }
  }

  /** The end of a video stream is reported to 8096 as the video object at LOI LOW. */
  @Test(timeout = 30000)
  public void videoEndIsReportedAsVideoObject() throws Exception {
    // The listener binds the fixed port 8096, so the test is skipped rather than failed when that
    // port is taken.
    Assume.assumeTrue(GalleryTestSupport.portsFree(8096));
    GalleryTestSupport.SipRecorder sip = new GalleryTestSupport.SipRecorder();
    sip.setFinalProfile("");
    final GalleryProcessor gallery = new GalleryProcessor(new ServicesData());
    UserInteractionListener listener = new UserInteractionListener(gallery, sip);
    listener.start();
    // Polls up to 50 times at 100 ms, about 5 seconds, until the listener holds 8096. The test
    // goes on even if it never does.
    for (int i = 0; i < 50 && GalleryTestSupport.portsFree(8096); i++)
      Thread.sleep(100);
    final GalleryServiceData data = new GalleryServiceData();
    data.setClientIP("127.0.0.2");
    data.setserviceVersion("gallery4");
    data.setVideoObjectUrl("http://127.0.0.1/film.avi");
    final AudioVideoFormats video = new AudioVideoFormats(null, "127.0.0.2", "0", null, 0);
    data.setVideoTransmit(video);
    // The wait in endVideoTransmission happens on its own thread, so this thread can poll the
    // recorder, and the finally block interrupts it.
    Thread end = new Thread() {
      public void run() {
        try {
          gallery.endVideoTransmission(video, data, "");
        } catch (InterruptedException e) {
          // ends its wait after the report
        }
      }
    };
    try {
      end.start();
      // Entry 0 is the client address and entry 1 the SDP. poll returns null after 15 seconds, and
      // the next line then fails with an exception.
      String[] reInvite = sip.reInvites.poll(15, TimeUnit.SECONDS);
      assertEquals("127.0.0.2", reInvite[0]);
      // The reported block names the video object URL at LOI LOW and ends with the client id.
      assertTrue(reInvite[1], reInvite[1].contains("m=video 0 RTP/AVP 26\na=ObjectName:Video_Stream\n"
          + "a=LOI:LOW\na=Url:http://127.0.0.1/film.avi\nClinet-ID:127.0.0.2"));
      // Ending the transmission also clears the video transmitter from the service data.
      assertEquals(null, data.getavTransmitVideo());
    } finally {
      // Interrupting, then joining for at most 5 seconds, and stopping the listener free port 8096
      // even when an assertion failed.
      end.interrupt();
      end.join(5000);
      listener.setListening(false);
      GalleryTestSupport.stopUserInteractionListener();
    }
  }

  /** A bracketed IPv6 host keeps its port, and the connection to the web server is closed after the page. */
  @Test(timeout = 20000)
  public void ipv6ModelUrlKeepsItsPortAndTheWebConnectionIsClosed() throws Exception {
    // The field is declared outside the try, so it can be used in the anonymous thread and as an
    // existing resource in try-with-resources.
    final ServerSocket web;
    try {
      web = new ServerSocket(0, 1, InetAddress.getByName("::1"));
    } catch (IOException noIpv6) {
      // The test is skipped on hosts where the IPv6 loopback cannot be bound.
      Assume.assumeNoException(noIpv6);
      return;
    }
    // Gets -1 when the web server saw its connection closed, and 0 on an IOException, which
    // includes the 5-second read timeout.
    final BlockingQueue<Integer> ends = new LinkedBlockingQueue<Integer>();
    try (web;
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket client = new Socket("127.0.0.1", server.getLocalPort());
        Socket socket = server.accept()) {
      new Thread() {
        public void run() {
          // Answers with HTTP/1.0 headers and a short page, then reads until the other side
          // closes.
          try (Socket s = web.accept()) {
            s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<html></html>\n".getBytes());
            s.setSoTimeout(5000);
            InputStream in = s.getInputStream();
            while (in.read() != -1)
              ;
            ends.add(-1);
          } catch (IOException e) {
            ends.add(0);
          }
        }
      }.start();
      GalleryProcessor gallery = new GalleryProcessor(new ServicesData());
      gallery.processService(new ByteArrayOutputStream(), GalleryTestSupport.profile("gallery", "gallery1",
          "model http://[::1]:" + web.getLocalPort() + "/model.html 0 html"), socket, "s1");
      assertEquals(web.getLocalPort(), gallery.serverPort);
      // -1 within 10 seconds shows GalleryProcessor closed the connection. A 0 from the read
      // timeout, or null, means it was left open.
      assertEquals(Integer.valueOf(-1), ends.poll(10, TimeUnit.SECONDS));
    }
  }

  /** A model URL whose port is no number, or whose web server is not there, ends only that request. */
  @Test(timeout = 20000)
  public void badOrUnreachableModelUrlEndsOnlyThatRequest() throws Exception {
    // Binding and then closing gives a port number with very likely nothing listening on it.
    ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    gone.close();
    // The first URL has the port "web", which is no number; the second points at the closed port.
    for (String url : new String[] {"127.0.0.1:web/model.html", "127.0.0.1:" + gone.getLocalPort() + "/model.html"}) {
      ByteArrayOutputStream forwarded = new ByteArrayOutputStream();
      // The socket is null, and the call must return without throwing.
      new GalleryProcessor(new ServicesData()).processService(forwarded,
          GalleryTestSupport.profile("gallery", "gallery1", "model " + url + " 0 html"), null, "s2");
      // Neither URL leads to any forwarded byte.
      assertEquals(0, forwarded.size());
    }
  }

  /** Streams that cannot be set up (a port that is no number) or started (no such file) are dropped. */
  @Test(timeout = 20000)
  public void streamsThatCannotStartAreDropped() throws Exception {
    ServicesData services = new ServicesData();
    GalleryProcessor gallery = new GalleryProcessor(services);
    // A file URI under target that this test does not create. "port" fails as a number, while
    // 42000 is a number but the file is missing.
    String none = new File("target/none.mov").toURI().toString();
    for (String port : new String[] {"port", "42000"}) {
      // The output and the socket are null. The video and audio lines share the same URL and port.
      gallery.processService(null, GalleryTestSupport.profile("gallery", "gallery1",
          "video " + none + " " + port + " JPEG", "audio " + none + " " + port + " ULAW"), null, "s3");
      // After each attempt neither the video flag nor the audio flag is left set.
      assertFalse(gallery.video || gallery.audio);
    }
    // The service data is stored in ServicesData under the key "s3" passed above.
    GalleryServiceData data = services.getGalleryServiceData("s3");
    assertEquals(null, data.getavTransmitVideo());
    assertEquals(null, data.getavTransmitAudio());
  }

  /** An interrupt while waiting for the end of a stream ends that thread only. */
  @Test(timeout = 20000)
  public void interruptedStreamWaitEndsOnlyItsThread() throws Exception {
    // The stream has a null media locator, and interrupting the thread right after it starts must
    // end it within 5 seconds.
    AudioSleepThread sleeper = new AudioSleepThread(new AudioVideoFormats(null, "127.0.0.2", "0", null, 1),
        new GalleryProcessor(new ServicesData()), new GalleryServiceData(), "");
    sleeper.start();
    sleeper.interrupt();
    sleeper.join(5000);
    assertFalse(sleeper.isAlive());
  }
}
