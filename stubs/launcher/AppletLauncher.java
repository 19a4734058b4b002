/*
 * Stand-in for the web page that shows an applet beside the VRML browser plug-in (no web browser
 * exists here): a Frame holding the applet, its parameters from the command line, code and
 * document base at a folder (default worlds/), and the VRML browser stand-in's commands read from
 * standard input.
 *
 *   java launcher.AppletLauncher [-base folder] applet.Class [Name=Value ...]
 */
package launcher;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import vrml.external.Browser;

public class AppletLauncher implements AppletStub, AppletContext {
  private Applet applet;
  private URL base;
  private Map params = new TreeMap(String.CASE_INSENSITIVE_ORDER);
  private Frame frame;

  /** args: Name=Value parameters, as the PARAM tags of the page. */
  public AppletLauncher(Applet applet, File base, String[] args) throws Exception {
    this.applet = applet;
    this.base = base.getCanonicalFile().toURI().toURL();
    for (int i = 0; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      if (eq < 0)
        throw new IllegalArgumentException("Name=Value expected: " + args[i]);
      params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
  }

  /** Shows the page: the Frame with the applet, then init and start. */
  public void open() {
    frame = new Frame(applet.getClass().getName());
    frame.add(applet);
    frame.setSize(640, 420);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
        System.exit(0);
      }
    });
    applet.setStub(this);
    applet.init();
    frame.setVisible(true);
    applet.start();
  }

  /** Leaves the page: stop, destroy, window gone. */
  public void close() {
    applet.stop();
    applet.destroy();
    frame.dispose();
  }

  /** Hands each line of in to the VRML browser of the applet as a user command. */
  public void readCommands(InputStream in) throws Exception {
    BufferedReader lines = new BufferedReader(new InputStreamReader(in));
    for (String line = lines.readLine(); line != null; line = lines.readLine())
      Browser.getBrowser(applet).command(line);
  }

  public static void main(String[] args) throws Exception {
    int i = 0;
    File base = new File("worlds");
    if (args.length > 1 && args[0].equals("-base")) {
      base = new File(args[1]);
      i = 2;
    }
    if (i >= args.length) {
      System.err.println("usage: AppletLauncher [-base folder] applet.Class [Name=Value ...]");
      System.exit(1);
    }
    Applet applet = (Applet) Class.forName(args[i]).getDeclaredConstructor().newInstance();
    String[] params = new String[args.length - i - 1];
    System.arraycopy(args, i + 1, params, 0, params.length);
    AppletLauncher page = new AppletLauncher(applet, base, params);
    page.open();
    page.readCommands(System.in);
  }

  // AppletStub

  public boolean isActive() {
    return frame != null && frame.isDisplayable();
  }

  public URL getDocumentBase() {
    return base;
  }

  public URL getCodeBase() {
    return base;
  }

  public String getParameter(String name) {
    return (String) params.get(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
    frame.setSize(width, height);
  }

  // AppletContext

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name) {
    return name.equals(getParameter("name")) ? applet : null;
  }

  public Enumeration getApplets() {
    Vector all = new Vector();
    all.addElement(applet);
    return all.elements();
  }

  public void showDocument(URL url) {
    System.out.println("page: show " + url);
  }

  public void showDocument(URL url, String target) {
    System.out.println("page: show " + url + " in " + target);
  }

  public void showStatus(String status) {
    System.out.println("page status: " + status);
  }

  /**
   * Keeps nothing: getStream always gives null and getStreamKeys none, unlike a browser's
   * AppletContext, which keeps the stream under key for getStream.
   */
  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator getStreamKeys() {
    return new Vector().iterator();
  }
}
