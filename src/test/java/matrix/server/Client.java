package matrix.server;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import matrix.deck.Backend;
import matrix.deck.NetworkListener;
import matrix.deck.RealTimeConsumer;
import matrix.vrml.Field;
import matrix.vrml.FieldOutputStream;

/**
 * Test support: a real Backend logged in to a MatrixD, keeping what it receives as lines like
 * "MSG from: line", "ROOM name url", "WHOIS a b", "RT tag bytes", "UPDATE tag".
 */
public class Client implements NetworkListener {
  public final Backend net;
  /**
   * Listener callbacks arrive on the Backend's thread, and the test thread polls this queue.
   */
  private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

  public Client(int port, String name, String room) throws IOException {
    net = new Backend(this);
    // The name also serves as the password.
    net.connect("127.0.0.1", port, name, name, room);
  }

  /**
   * Gives the exact encoding FieldOutputStream writes, so RT events can be compared byte for byte.
   */
  public static String bytes(Field f) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    new FieldOutputStream(b).writeField(f);
    return java.util.Arrays.toString(b.toByteArray());
  }

  /** Registers a consumer that records the real-time messages and update requests for tag. */
  public void consume(final String tag) {
    net.addConsumer(new RealTimeConsumer() {
      public String getName() { return tag; }
      public void handleMessage(String t, Field data) {
        // An encoding failure is recorded as an event instead of being thrown, so it shows up in
        // what next or none return.
        try { events.add("RT " + t + " " + bytes(data)); } catch (IOException e) { events.add("RT " + e); }
      }
      public void update() { events.add("UPDATE " + tag); }
      public void delete() {}
    });
  }

  /** Skips events until one starts with prefix (5 s at most) and returns it. */
  public String next(String prefix) throws InterruptedException {
    // One deadline covers every poll, so skipped events do not extend the wait. Once the time is
    // used up, poll no longer waits and returns null on an empty queue.
    long end = System.currentTimeMillis() + 5000;
    String e;
    while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
      if (e.startsWith(prefix))
        return e;
    throw new AssertionError("no event " + prefix);
  }

  /** Asserts that no event starting with prefix comes within ms. */
  public void none(String prefix, long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    String e;
    // Events that do not match are taken off the queue and dropped.
    while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
      assertTrue("unexpected " + e, !e.startsWith(prefix));
  }

  public void close() throws InterruptedException {
    // Waits for the LOGOUT answer before closing. A client that is already disconnected is only
    // closed.
    if (net.isConnected()) {
      net.disconnect();
      next("LOGOUT");
    }
    net.close();
  }

  public void handleMSG(String from, String line) { events.add("MSG " + from + ": " + line); }
  public void handleOBJADD(String name, String url) { events.add("OBJADD " + name + " " + url); }
  public void handleOBJDEL(String name) { events.add("OBJDEL " + name); }
  public void handleERROR(String from, String line) { events.add("ERROR " + from + ": " + line); }
  /**
   * For example, users ann and ben give "WHOIS ann ben".
   */
  public void handleWHOIS(String[] users) { events.add("WHOIS " + String.join(" ", users)); }
  public void handleROOM(String name, String url) { events.add("ROOM " + name + " " + url); }
  public void handleLOGOUT() { events.add("LOGOUT"); }
}
