package sydeno.vrserviceprocessor;

import hr.fer.tel.nims.dsa.server.SignalingManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import matrix.sip.server.ServerSipController;

/**
 * Shared pieces of the gallery service tests: a SIP controller whose signaling manager records the
 * re-INVITEs, a one-page web server, and the stopping of the fixed-port listeners.
 */
public class GalleryTestSupport {

  /** A ServerSipController whose SignalingManager keeps each re-INVITE as {clientId, sdp}. */
  public static class SipRecorder extends ServerSipController {
    /**
     * Filled from the signaling side and polled by the test, so it must be a thread-safe queue.
     */
    public final BlockingQueue<String[]> reInvites = new LinkedBlockingQueue<String[]>();
    /**
     * Overrides changeInServiceRequirements to record each re-INVITE instead of running the
     * inherited body.
     */
    private final SignalingManager manager = new SignalingManager("configuration.properties", this) {
      public void changeInServiceRequirements(String clientId, String sdp) {
        reInvites.add(new String[] {clientId, sdp});
      }
    };

    public SipRecorder() {
      super(null);
    }

    /**
     * Overridden so the controller's callers get the recording manager.
     */
    public SignalingManager getSignalingManager() {
      return manager;
    }
  }

  /** A gallery profile; objects are "media url port format" strings. */
  public static String profile(String name, String version, String... objects) {
    StringBuilder s = new StringBuilder("<Service_Profile><General_Info>"
        + "<ReceivingClientIP>127.0.0.2</ReceivingClientIP>"
        + "<Service_Identification><version>" + version + "</version></Service_Identification>"
        + "<Service_Description><name>" + name + "</name></Service_Description>"
        + "</General_Info><Network_Requirements>");
    for (String o : objects) {
      // Fields are split on single spaces, so a URL must contain none, and each object needs all
      // four parts.
      String[] f = o.split(" ");
      s.append("<Object><media>" + f[0] + "</media><url>" + f[1] + "</url><Downlink><Destination_Port>"
          + f[2] + "</Destination_Port><Format>" + f[3] + "</Format></Downlink></Object>");
    }
    return s.append("</Network_Requirements></Service_Profile>").toString();
  }

  /** True when none of the ports is bound on this host (the listeners exit the JVM otherwise). */
  public static boolean portsFree(int... ports) {
    for (int port : ports) {
      try {
        // Binding on all interfaces fails if any listener holds the port.
        new ServerSocket(port).close();
      } catch (IOException e) {
        return false;
      }
    }
    return true;
  }

  /** Serves page to each connection on 127.0.0.1 and keeps the request lines in requests. */
  public static ServerSocket webServer(final String page, final BlockingQueue<String> requests)
      throws IOException {
    // Port 0 lets the system choose a free port; callers read it with getLocalPort.
    final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread("test web server") {
      public void run() {
        while (!server.isClosed()) {
          try (Socket s = server.accept()) {
            StringBuilder line = new StringBuilder();
            InputStream in = s.getInputStream();
            // Only the request line is read; the headers are ignored.
            for (int c; (c = in.read()) != '\n' && c != -1; )
              line.append((char) c);
            requests.add(line.toString().trim());
            // HTTP/1.0 with no Content-Length: the body ends when try-with-resources closes the
            // socket.
            s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n" + page)
                .getBytes("UTF-8"));
          } catch (IOException e) {
            return;
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return server;
  }

  /** Sends text ended by byte 26, closes the sending side and returns all that comes back. */
  public static String request(int port, String text) throws IOException {
    try (Socket s = new Socket("127.0.0.1", port)) {
      // A silent peer fails the read after 20 seconds instead of hanging the test.
      s.setSoTimeout(20000);
      OutputStream out = s.getOutputStream();
      out.write((text + (char) 26).getBytes("UTF-8"));
      out.flush();
      // Half-closing lets the peer's read reach -1 while the reply can still be read.
      s.shutdownOutput();
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      InputStream in = s.getInputStream();
      for (int c; (c = in.read()) != -1; )
        reply.write(c);
      return reply.toString("UTF-8");
    }
  }

  /**
   * Returns the first live thread with that name, or null if there is none.
   */
  public static Thread thread(String name) {
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t.getName().equals(name) && t.isAlive())
        return t;
    return null;
  }

  /**
   * Stops the UserInteractionListener on 8096 after setListening(false): it leaves its loop at the
   * next connection.
   */
  public static void stopUserInteractionListener() throws Exception {
    Thread t = thread("UserInteractionListenerThread");
    // Give up after 10 seconds.
    long end = System.currentTimeMillis() + 10000;
    while (t != null && t.isAlive() && System.currentTimeMillis() < end) {
      try {
        // A connection wakes the listener from accept so it can see the flag and leave its loop.
        request(8096, "Clinet-ID:stop");
      } catch (IOException e) {
        // not bound yet
      }
      // Wait up to 500 ms between attempts.
      t.join(500);
    }
  }
}
