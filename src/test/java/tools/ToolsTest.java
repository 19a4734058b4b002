/*
 * Starts MatrixD, NetListener and Bot as separate JVMs through ServerProcess, then checks their
 * console output and the listener's capture file. The Echo and Send consumers are also run in this
 * JVM against a proxy Network that counts and echoes sends. A Bot rc file holds "host port name
 * room" as its first non-comment line, then one line per consumer with class, instance name and
 * arguments.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.deck.ConsumerException;
import matrix.deck.Network;
import matrix.deck.RealTimeConsumer;
import matrix.server.Client;
import matrix.server.ServerProcess;

import org.junit.Test;

/**
 * NetListener and Bot as their users run them (child JVMs) against a real MatrixD.
 */
public class ToolsTest {

  /**
   * Writes <name>.rc into dir as a comment line, the connection line for room lobby and the
   * consumer lines. tools.Bot is started with the file name relative to dir.
   */
  private static ServerProcess bot(File dir, int port, String name, String... consumers) throws Exception {
    File rc = new File(dir, name + ".rc");
    String[] lines = new String[consumers.length + 2];
    lines[0] = "# bot " + name;
    lines[1] = "127.0.0.1 " + port + " " + name + " lobby";
    System.arraycopy(consumers, 0, lines, 2, consumers.length);
    Files.write(rc.toPath(), Arrays.asList(lines));
    return new ServerProcess(dir, "tools.Bot", rc.getName());
  }

  /**
   * MULTILINE makes ^ and $ match at each line break, so a pattern can match one output row.
   */
  private static void matches(String out, String regex) {
    assertTrue(out, Pattern.compile(regex, Pattern.MULTILINE).matcher(out).find());
  }

  @Test(timeout = 60000)
  public void botConsumersRunAndNetListenerPrintsTheTraffic() throws Exception {
    // Starts MatrixD with room "lobby", whose URL is lobby.wrl.
    ServerProcess server = ServerProcess.matrixD("lobby lobby.wrl");
    ServerProcess spy = null, bot = null, echo = null;
    Client owner = null;
    try {
      // The owner adds a shared object before the others join, so the bot and the listener both
      // see "statue" added.
      owner = new Client(server.port, "owner", null);
      owner.net.addSharedObject("statue", "statue.wrl");
      // NetListener runs in raw mode with -w and writes what it sees to spy.txt in the server
      // directory.
      spy = new ServerProcess(server.dir, "tools.NetListener", "-raw", "-w", "-port", "" + server.port,
          "-name", "spy", "-file", "spy.txt");
      // Waits until the owner sees the spy log in, so the listener is connected before the bots
      // start.
      owner.next("MSG spy:  logged in");
      bot = bot(server.dir, server.port, "bot", "tools.Chatter chat1 200 hello", "tools.RotBot rot1 avatar.wrl 50",
          "tools.Send send1 20 100 100 300");
      echo = bot(server.dir, server.port, "bot2", "tools.Echo echo1 10 100 100 300");

      // Each bot ends on its own. Exit status 0 and the lines below show that every consumer
      // started and that the bot shut down on LOGOUT.
      assertEquals(0, bot.exitValue());
      String out = bot.output();
      for (String s : new String[] { "Connecting to 127.0.0.1:" + server.port + " as bot in room lobby.",
          "Chatter chat1 started", "RotBot rot1 started", "Send send1 started", "Avatar statue(statue.wrl) added",
          "Median for last 20 messages", "LOGOUT received ... shutting down" })
        assertTrue(out, out.contains(s));
      // The Send consumer prints rows of a number, a tab and the count, here 100 and 200.
      matches(out, "^[0-9.]+\t100$");
      matches(out, "^[0-9.]+\t200$");

      assertEquals(0, echo.exitValue());
      out = echo.output();
      assertTrue(out, out.contains("Median delay for last 10 messages"));
      // the server echoes, so no sample is lost
      matches(out, "^[0-9.]+\t100\t0$");
      matches(out, "^[0-9.]+\t200\t0$");

      // Waits until the bot's logout is seen before the listener is ended.
      owner.next("MSG bot: logged out");
      // A newline on NetListener's standard input makes it exit, here with status 0.
      spy.process.getOutputStream().write('\n');
      spy.process.getOutputStream().flush();
      assertEquals(0, spy.exitValue());
      assertTrue(spy.output(), spy.output().contains("raw mode on"));
      String file = new String(Files.readAllBytes(new File(server.dir, "spy.txt").toPath()), "UTF-8");
      for (String s : new String[] { "Room lobby with URL lobby.wrl", "Object statue with URL statue.wrl added",
          "bot :  logged in", "bot : hello", "Object rot1 with URL avatar.wrl added", "rot1 Vec ",
          "Object rot1 deleted", "bot : logged out", "LOGOUT message" })
        assertTrue(file, file.contains(s));
      assertFalse("-w hides the user lists", file.contains("Userlist"));
    } finally {
      // Stops every process that was started, even after a failed assertion.
      for (ServerProcess p : new ServerProcess[] { spy, bot, echo })
        if (p != null)
          p.stop();
      if (owner != null)
        owner.close();
      server.stop();
    }
  }

  @Test(timeout = 30000)
  public void botReportsAConsumerLineWithWrongArguments() throws Exception {
    // consumer lines are read before the bot connects, so no server is needed
    ServerProcess bot = bot(Files.createTempDirectory("bot").toFile(), 1, "bad", "tools.Chatter chat1 100 hello",
        "tools.RotBot rot2 avatar.wrl");
    assertEquals(1, bot.exitValue());
    assertTrue(bot.output(), bot.output().contains("Error running Bot matrix.deck.ConsumerException: args error"));

    // A file with nothing but a comment line has no connection line.
    Files.write(new File(bot.dir, "none.rc").toPath(), Arrays.asList("# no first line"));
    ServerProcess none = new ServerProcess(bot.dir, "tools.Bot", "none.rc");
    assertEquals(1, none.exitValue());
    assertTrue(none.output(), none.output().contains("Error running Bot java.io.EOFException: none.rc has no first line"));

    // the resource file is closed when a consumer line fails
    Path rc = new File(bot.dir, "bad.rc").toPath().toRealPath();
    // The descriptor check needs /proc/self/fd, so on other systems the rest of the test is
    // skipped.
    assumeTrue(Files.isDirectory(Paths.get("/proc/self/fd")));
    try {
      // A Bot built in this JVM from the bad file must throw ConsumerException.
      new Bot(rc.toString());
      fail("bad.rc read");
    } catch (ConsumerException expected) {
    }
    // Each entry is a symbolic link to an open file, and none may point at bad.rc. Entries that
    // disappear while being listed throw IOException and are ignored.
    try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
      for (Path fd : fds)
        try {
          assertFalse("bad.rc still open", Files.readSymbolicLink(fd).equals(rc));
        } catch (IOException gone) {
        }
    }
  }

  /** A Network that counts the real-time sends and, with echo, answers every odd one after 200 ms. */
  private static Network network(final AtomicInteger sends, final RealTimeConsumer echo) {
    // A dynamic proxy whose methods all return null. Only sendRealTime is counted; with echo, the
    // 1st, 3rd and every later odd send are handed back to handleMessage after 200 ms on a new
    // thread, and the even ones are lost.
    return (Network) Proxy.newProxyInstance(Network.class.getClassLoader(), new Class<?>[] { Network.class },
        (proxy, method, args) -> {
          if (method.getName().equals("sendRealTime") && sends.incrementAndGet() % 2 == 1 && echo != null)
            new Thread(() -> {
              try {
                Thread.sleep(200);
                echo.handleMessage((String) args[0], null);
              } catch (Exception e) {
              }
            }).start();
          return null;
        });
  }

  @Test(timeout = 30000)
  public void echoAndSendSendNothingAfterStop() throws Exception {
    for (BotConsumer c : new BotConsumer[] { new Echo(), new Send() }) {
      AtomicInteger sends = new AtomicInteger();
      // The same argument array is used for both Echo and Send.
      c.setData(network(sends, null), new String[] { "stopped", "1000", "1", "1", "1000000" });
      c.start();
      Thread.sleep(300);
      // The count is read 1.5 s after stop, which lets sends already under way finish, and it must
      // not grow over the next 1.5 s.
      c.stop();
      Thread.sleep(1500);
      int n = sends.get();
      Thread.sleep(1500);
      assertEquals(c.getClass() + " sends after stop", n, sends.get());
    }
  }

  @Test(timeout = 30000)
  public void echoAveragesOnlyTheAnsweredSamples() throws Exception {
    Echo echo = new Echo();
    // Echo is its own echo target, so its odd sends come back through its own handleMessage.
    echo.setData(network(new AtomicInteger(), echo), new String[] { "echo", "2", "10", "10", "20" });
    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // System.out is captured so Echo's rows can be read, and it is restored in finally.
    System.setOut(new PrintStream(b, true));
    Matcher row;
    try {
      echo.start();
      // one echo after 200 ms, one lost: the row is "<mean>\t10\t1"
      while (!(row = Pattern.compile("^([0-9.]+)\t10\t1$", Pattern.MULTILINE).matcher(b.toString())).find())
        Thread.sleep(50);
    } finally {
      System.setOut(out);
    }
    // Only the one answered sample enters the mean, so with its 200 ms echo delay the mean must be
    // at least 190.
    assertTrue(row.group(), Double.parseDouble(row.group(1)) >= 190);
  }
}
