package sydeno.vrserviceprocessor.galleryservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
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
import sydeno.vrserviceprocessor.galleryservice.streamtransmitter.AudioVideoFormats;

public class GalleryProcessorTest {

  /** A model URL without scheme: host and port before the first '/', the whole rest is the page. */
  @Test(timeout = 20000)
  public void modelUrlWithoutSchemeIsFetchedAndForwardedUpToHtmlEnd() throws Exception {
    BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    try (ServerSocket web = GalleryTestSupport.webServer(
            "<html><body>model</body></html>\nafter the page\n", requests);
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket client = new Socket("127.0.0.1", server.getLocalPort());
        Socket socket = server.accept()) {
      GalleryProcessor gallery = new GalleryProcessor(new ServicesData());
      ByteArrayOutputStream forwarded = new ByteArrayOutputStream();
      gallery.processService(forwarded, GalleryTestSupport.profile("gallery", "gallery1",
          "model 127.0.0.1:" + web.getLocalPort() + "/gallery/rooms/model.html 0 html"), socket, "s1");
      assertEquals("GET /gallery/rooms/model.html HTTP/1.1", requests.poll(5, TimeUnit.SECONDS));
      assertEquals(web.getLocalPort(), gallery.serverPort);
      String page = forwarded.toString("UTF-8");
      assertTrue(page, page.endsWith("\n<html><body>model</body></html>\n"));
      assertEquals(-1, client.getInputStream().read());
    }
  }

  /** The end of a video stream is reported to 8096 as the video object at LOI LOW. */
  @Test(timeout = 30000)
  public void videoEndIsReportedAsVideoObject() throws Exception {
    Assume.assumeTrue(GalleryTestSupport.portsFree(8096));
    GalleryTestSupport.SipRecorder sip = new GalleryTestSupport.SipRecorder();
    sip.setFinalProfile("");
    final GalleryProcessor gallery = new GalleryProcessor(new ServicesData());
    UserInteractionListener listener = new UserInteractionListener(gallery, sip);
    listener.start();
    for (int i = 0; i < 50 && GalleryTestSupport.portsFree(8096); i++)
      Thread.sleep(100);
    final GalleryServiceData data = new GalleryServiceData();
    data.setClientIP("127.0.0.2");
    data.setserviceVersion("gallery4");
    data.setVideoObjectUrl("http://127.0.0.1/film.avi");
    final AudioVideoFormats video = new AudioVideoFormats(null, "127.0.0.2", "0", null, 0);
    data.setVideoTransmit(video);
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
      String[] reInvite = sip.reInvites.poll(15, TimeUnit.SECONDS);
      assertEquals("127.0.0.2", reInvite[0]);
      assertTrue(reInvite[1], reInvite[1].contains("m=video 0 RTP/AVP 26\na=ObjectName:Video_Stream\n"
          + "a=LOI:LOW\na=Url:http://127.0.0.1/film.avi\nClinet-ID:127.0.0.2"));
      assertEquals(null, data.getavTransmitVideo());
    } finally {
      end.interrupt();
      end.join(5000);
      listener.setListening(false);
      GalleryTestSupport.stopUserInteractionListener();
    }
  }
}
