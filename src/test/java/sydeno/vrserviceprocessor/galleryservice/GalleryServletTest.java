/*
 * Runs the webapp in Jetty on a free loopback port and puts a plain ServerSocket on loopback port
 * 8096 in place of the listener, then checks what a GET to GalleryServlet sends there. listen8096
 * sets the vrserviceprocessor.host property, and whoever calls it clears the property afterwards.
 * receive and listen8096 are public static so VrmlEventsTest can reuse them.
 */
package sydeno.vrserviceprocessor.galleryservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import servletcontainer.ServletContainer;

/**
 * GalleryServlet in Jetty (src/main/webapp): a GET with event parameters makes its EventManager send
 * the SDP to the UserInteractionListener port 8096, here a plain socket on 127.0.0.1.
 */
public class GalleryServletTest {
  /**
   * Starts with a double slash and is appended right after "host:port".
   */
  public static final String PATH = "//servlet/sydeno.vrserviceprocessor.galleryservice.GalleryServlet";
  private Server jetty;
  private ServerSocket listener;

  /** The text EventManager sends to 8096, read up to byte 26; null if nothing comes in time. */
  public static String receive(ServerSocket listener, int millis) throws Exception {
    // The accept timeout; when it runs out, receive returns null, which the tests use to show
    // nothing was sent.
    listener.setSoTimeout(millis);
    try (Socket s = listener.accept()) {
      s.setSoTimeout(5000);
      InputStream in = s.getInputStream();
      StringBuilder sdp = new StringBuilder();
      // Reads one byte at a time until byte 26 or the end of the stream, so the end marker is not
      // part of the result. Each byte becomes one char.
      for (int c; (c = in.read()) != 26 && c != -1;)
        sdp.append((char) c);
      return sdp.toString();
    } catch (SocketTimeoutException e) {
      return null;
    }
  }

  public static ServerSocket listen8096() throws Exception {
    System.setProperty("vrserviceprocessor.host", "127.0.0.1");
    ServerSocket s = new ServerSocket();
    // SO_REUSEADDR lets 8096 be bound again right after an earlier test closed it, even while old
    // connections are in TIME_WAIT.
    s.setReuseAddress(true);
    s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8096));
    return s;
  }

  @Before
  public void start() throws Exception {
    listener = listen8096();
    jetty = ServletContainer.start(InetAddress.getLoopbackAddress(), 0, "src/main/webapp");
  }

  @After
  public void stop() throws Exception {
    jetty.stop();
    listener.close();
    System.clearProperty("vrserviceprocessor.host");
  }

  private int get(String query) throws Exception {
    // Jetty was started on port 0, so the real port is read from its first connector.
    int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + PATH + query).openConnection();
    con.setReadTimeout(10000);
    int code = con.getResponseCode();
    con.disconnect();
    return code;
  }

  @Test(timeout = 30000)
  public void videoEventSendsSdpAndNoEventSendsNothing() throws Exception {
    // The query writes dots as underscores ("127_0_0_1", "clip_mpg"), and the SDP checked below
    // has them back as dots.
    assertEquals(200, get("?Videoevent=startvideo&Videoservice=gallery1&Videourl=http://127_0_0_1:8080/clip_mpg"));
    String sdp = receive(listener, 10000);
    assertTrue("no SDP reached 8096", sdp != null);
    assertTrue(sdp, sdp.contains("m=video 0 RTP/AVP 26\na=ObjectName:Video_Stream\na=LOI:HIGH\n"
        + "a=Url:http://127.0.0.1:8080/clip.mpg\n"));
    // The SDP ends with the requesting client's address, 127.0.0.1.
    assertTrue(sdp, sdp.endsWith("Clinet-ID:127.0.0.1"));

    // A GET without parameters still answers 200 but sends nothing within 1 second.
    assertEquals(200, get(""));
    assertEquals(null, receive(listener, 1000));

    assertEquals(500, get("?Audioevent=startaudio")); // no service or URL: nothing is sent
    assertEquals(null, receive(listener, 1000));
  }
}
