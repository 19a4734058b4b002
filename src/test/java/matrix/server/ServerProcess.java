package matrix.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test support: runs a program of this project in a child JVM, in a temporary working directory
 * (there is no configuration.properties, so MatrixD's SIP controller binds no port), with its
 * output in a file. MatrixD and the tools call System.exit, which the test JVM must not reach.
 */
public class ServerProcess {
  public final File dir;
  public final File out;
  public final Process process;
  public int port;

  public ServerProcess(File dir, String... args) throws IOException {
    this.dir = dir;
    // The nanoTime suffix keeps the output files apart when several processes share a directory,
    // as StartTest's processes do.
    out = new File(dir, "out" + System.nanoTime() + ".txt");
    // The child runs the same java binary and class path as the test, so it runs the classes under
    // test.
    List<String> cmd = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path")));
    cmd.addAll(Arrays.asList(args));
    // Standard error goes into the same file, so output and await see both streams.
    process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
        .redirectOutput(out).start();
  }

  /** A MatrixD on a free loopback port with the rc lines given, once it listens. */
  public static ServerProcess matrixD(String... rcLines) throws Exception {
    ServerProcess p = startMatrixD(freePort(), rcLines);
    p.await("listening on");
    return p;
  }

  /** Starts MatrixD -port port -rcfile test.rc, the rc file holding serverip, logfile and rcLines. */
  public static ServerProcess startMatrixD(int port, String... rcLines) throws Exception {
    File dir = Files.createTempDirectory("matrixd").toFile();
    List<String> rc = new ArrayList<String>(Arrays.asList("serverip 127.0.0.1", "logfile -", "loglevel 3"));
    rc.addAll(Arrays.asList(rcLines));
    Files.write(new File(dir, "test.rc").toPath(), rc);
    ServerProcess p = new ServerProcess(dir, "matrix.server.MatrixD", "-port", "" + port, "-rcfile", "test.rc");
    p.port = port;
    return p;
  }

  /**
   * Binds port 0 on loopback to get a free ephemeral port, then releases it so the child can take
   * it.
   */
  public static int freePort() throws IOException {
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return s.getLocalPort();
    }
  }

  public String output() throws IOException {
    return new String(Files.readAllBytes(out.toPath()), "UTF-8");
  }

  /** Waits up to 10 s for the text in the output. */
  public String await(String text) throws Exception {
    // 200 tries of 50 ms make the 10 s limit. Each try rereads the whole file.
    for (int i = 0; i < 200; i++) {
      String s = output();
      if (s.contains(text))
        return s;
      Thread.sleep(50);
    }
    throw new AssertionError("no \"" + text + "\" in output:\n" + output());
  }

  /** Waits for the process to end by itself and returns its exit status. */
  public int exitValue() throws Exception {
    if (!process.waitFor(20, TimeUnit.SECONDS))
      throw new AssertionError("still running:\n" + output());
    return process.exitValue();
  }

  public void stop() throws InterruptedException {
    // The process is asked to end first and is only killed if it is still running after 5 s.
    process.destroy();
    if (!process.waitFor(5, TimeUnit.SECONDS))
      process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
  }
}
