/*
 * Runs IPAddressFetcher outside a browser, with a stub whose document base and code base are a
 * given page URL. ip() is checked first against an open local server and then after that server is
 * closed.
 */
package sydeno.vrserviceprocessor.galleryservice.streamreceiver;

import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;

public class IPAddressFetcherTest {

  /**
   * Every parameter and the applet context are null in the stub, and init is called before the
   * applet is returned.
   */
  static IPAddressFetcher appletOnPage(final URL page) {
    IPAddressFetcher applet = new IPAddressFetcher();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return page; }
      public URL getCodeBase() { return page; }
      public String getParameter(String name) { return null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    applet.init();
    return applet;
  }

  /** ip() is the local address of a connection to the page's host and port. */
  @Test(timeout = 10000)
  public void ipIsTheAddressOnTheRouteToThePageHost() throws Exception {
    ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    URL page = new URL("http://127.0.0.1:" + server.getLocalPort() + "/gallery.html");
    try {
      // ip() connects to the page's host and port, and over loopback its local address is
      // 127.0.0.1.
      assertEquals("127.0.0.1", appletOnPage(page).ip());
      Socket s = server.accept(); // the applet's connection, closed once the address is known
      s.setSoTimeout(5000);
      // -1 shows the applet closed its connection after reading the address.
      assertEquals(-1, s.getInputStream().read());
    } finally {
      server.close();
    }
    // With the server closed the connection fails, and ip() returns "ERROR".
    assertEquals("ERROR", appletOnPage(page).ip());
  }
}
