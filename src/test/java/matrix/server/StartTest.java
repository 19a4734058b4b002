/*
 * Runs MatrixD as a child process with crafted rc files and command lines, then checks its output
 * text and exit status. One test instead runs Log inside this JVM, against a replaced System.out.
 */
package matrix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * MatrixD started with -port and -rcfile reads the rc file (keywords, room lines, bad
 * lines); a bad rc file or a busy port ends it with a message.
 */
public class StartTest {

  @Test(timeout = 30000)
  public void readsKeywordsAndRoomLinesAndReportsBadRoomLines() throws Exception {
    // Holds a comment, an upper-case PORT keyword, a mixed-case LogLevel keyword and a blank line.
    // Then come the room lines: solo has no url, lobby appears twice, and "many" is not a number.
    ServerProcess server = ServerProcess.matrixD("# a comment", "PORT 1", "LogLevel 3", "   ", "lobby lobby.wrl",
        "solo", "lobby other.wrl", "wide wide.wrl many", "garden garden.wrl 2 true");
    try {
      String out = server.output();
      // -port wins over the rc file's port line, which is no room either
      assertTrue(out, out.contains("MatrixD listening on /127.0.0.1:" + server.port));
      assertTrue(out, out.contains("Error parsing test.rc : solo"));
      assertTrue(out, out.contains("lobby is allready defined!"));
      assertTrue(out, out.contains("Error parsing test.rc : wide wide.wrl many"));
      Client a = new Client(server.port, "kim", null);
      a.next("ROOM lobby lobby.wrl");
      // PORT and solo were never defined as rooms, so switching to them fails.
      for (String room : new String[] { "PORT", "solo" }) {
        a.net.switchRoom(room);
        a.next("ERROR MatrixD: No room of name " + room + " known !");
      }
      a.net.switchRoom("wide");
      a.next("ROOM wide wide.wrl");
      a.close();
      // The log shows the login from kim.
      server.await("login from");
    } finally {
      server.stop();
    }
  }

  /** The log on standard output (logfile -) leaves it open when closed. */
  @Test
  public void closingTheConsoleLogKeepsStandardOutputOpen() {
    // Swaps System.out for a stream owned by this test, so Log works on it and not on the real
    // console.
    PrintStream out = System.out, mine = new PrintStream(new ByteArrayOutputStream());
    System.setOut(mine);
    try {
      new Log("-").close();
    } finally {
      System.setOut(out);
    }
    mine.print("still there");
    // Printing to a closed PrintStream sets its error flag, so false here means Log.close left the
    // stream open.
    assertFalse(mine.checkError());
  }

  @Test(timeout = 60000)
  public void badRcFileOrBusyPortEndsWithAMessage() throws Exception {
    ServerProcess bad = ServerProcess.startMatrixD(ServerProcess.freePort(), "lobby lobby.wrl", "waitingconnections many");
    assertEquals(1, bad.exitValue());
    assertTrue(bad.output(), bad.output().contains("MatrixD Error reading test.rc in line 5"));

    // Reuses the temporary directory, which has no missing.rc.
    ServerProcess none = new ServerProcess(bad.dir, "matrix.server.MatrixD", "-rcfile", "missing.rc");
    assertEquals(1, none.exitValue());
    assertTrue(none.output(), none.output().contains("MatrixD Error reading missing.rc in line 1"));

    ServerProcess level = new ServerProcess(bad.dir, "matrix.server.MatrixD", "-loglevel", "7");
    assertEquals(1, level.exitValue());
    assertTrue(level.output(), level.output().contains("level between 0 and 3"));

    // Holds the port open so MatrixD cannot bind it.
    try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      ServerProcess second = ServerProcess.startMatrixD(busy.getLocalPort(), "lobby lobby.wrl");
      assertEquals(1, second.exitValue());
      assertTrue(second.output(), second.output().contains("MatrixD Could not open socket"));
    }
  }
}
