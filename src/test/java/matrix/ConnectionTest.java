/*
 * Sets up a loopback socket pair for each test, with one Connection on each end. It then checks
 * that control and real-time messages arrive in order with equal content, that a send on a broken
 * link fails, and that bad items and unknown frame types are refused.
 */
package matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import matrix.vrml.SFVec3f;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Both message types cross a socket through two Connections.
 */
public class ConnectionTest {
  /**
   * Listens on an ephemeral loopback port with a backlog of one, which is enough for the client to
   * connect before accept is called.
   */
  private ServerSocket server;
  private Connection client, peer;

  @Before
  public void open() throws Exception {
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    client = new Connection("127.0.0.1", server.getLocalPort());
    Socket s = server.accept();
    // Sets a five-second read timeout so that a peer read fails instead of hanging when nothing
    // arrives.
    s.setSoTimeout(5000);
    peer = new Connection(s);
  }

  @After
  public void close() throws Exception {
    // Closes both ends and the listener after every test. The second test has already closed peer,
    // so close runs twice on that end.
    client.close();
    peer.close();
    server.close();
  }

  @Test(timeout = 10000)
  public void controlAndRealTimeMessagesArriveEqual() throws Exception {
    client.sendMessage(new ControlMessage(ControlMessage.MSG, "ALL", "hello there"));
    client.sendMessage(new RealTimeMessage("avatar_pos", new SFVec3f(1, 2, 3), false));

    // Messages are read in the order they were sent, so the first is the control message and the
    // second the real-time one.
    ControlMessage cm = (ControlMessage) peer.getMessage();
    assertEquals(ControlMessage.MSG, cm.command);
    assertEquals("ALL", cm.name);
    assertEquals("hello there", cm.arg);

    RealTimeMessage rt = (RealTimeMessage) peer.getMessage();
    assertEquals("avatar_pos", rt.tag);
    assertFalse(rt.echo);
    // A delta of 0 requires the floats to come through the stream bit for bit.
    assertArrayEquals(new float[] { 1, 2, 3 }, ((SFVec3f) rt.data).getValue(), 0);
  }

  @Test(timeout = 10000)
  public void aFailedRealTimeWriteMarksTheLinkDeadAndFurtherSendsFail() throws Exception {
    // After the far end closes, the first writes can still succeed into socket buffers. The loop
    // keeps sending every 50 ms, for up to 100 tries, until a write raises IOException.
    peer.close();
    try {
      for (int i = 0; i < 100; i++, Thread.sleep(50))
        client.sendMessage(new RealTimeMessage("avatar_pos", new SFVec3f(i, 0, 0), false));
      fail("the broken link was never noticed");
    } catch (java.io.IOException expected) {
    }
    assertFalse(client.isAlive());
  }

  @Test(timeout = 10000)
  public void unknownFrameTypeAndNullItemsAreRefused() throws Exception {
    try {
      // A null name is expected to be refused with an IOException before anything is framed.
      client.sendMessage(new ControlMessage(ControlMessage.MSG, null, ""));
      fail("null name sent");
    } catch (java.io.IOException expected) {
    }
    try (Socket raw = new Socket("127.0.0.1", server.getLocalPort())) {
      // This accept takes the raw socket's connection, because the client's connection was already
      // accepted in open.
      Connection other = new Connection(server.accept());
      // Writes only an int frame type of 7, which getMessage should reject as unknown.
      new DataOutputStream(raw.getOutputStream()).writeInt(7);
      try {
        other.getMessage();
        fail("type 7 read");
      } catch (UnknownMessageException expected) {
      } finally {
        other.close();
      }
    }
  }
}
