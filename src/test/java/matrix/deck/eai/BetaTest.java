/*
 * Runs two Beta decks in AppletLauncher pages against a real MatrixD and drives them through their
 * AWT components and browser commands. It polls the scene graph and chat text until the expected
 * effects appear on the other deck. A second test runs Backend against the real server and a
 * scripted socket to check login failures.
 */
package matrix.deck.eai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import launcher.AppletLauncher;
import matrix.ControlMessage;
import matrix.deck.Backend;
import matrix.server.ServerProcess;

import org.junit.Test;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.field.EventOutMFNode;

/**
 * Two decks (Beta in the page stand-in, on the VRML browser stand-in) meet in the lobby of
 * a real MatrixD, see each other move, chat, gesture and share the lamp; one walks through the
 * gate into the garden and disconnects.
 */
public class BetaTest {

  /**
   * Wraps one Beta applet with its page, its browser, and helpers that find components by type and
   * position and send them AWT events.
   */
  static class Deck {
    Beta beta = new Beta();
    AppletLauncher page;
    Browser browser;

    Deck(int port) throws Exception {
      // The parameters give the server port, one avatar with its model, and the profile.
      page = new AppletLauncher(beta, new File("worlds"), new String[] { "Port=" + port,
          "Avatar1=Walker", "AvatarUrl1=avatars/walker.wrl", "Profile1=gallery2" });
      page.open();
      browser = Browser.getBrowser(beta);
    }

    <T extends Component> T get(Class<T> type, int n) {
      List<Component> all = new ArrayList<Component>();
      collect(beta, all);
      for (Component c : all)
        if (type.isInstance(c) && n-- == 0)
          return type.cast(c);
      throw new AssertionError("no " + type.getSimpleName());
    }

    void collect(Container c, List<Component> all) {
      for (Component k : c.getComponents()) {
        all.add(k);
        if (k instanceof Container)
          collect((Container) k, all);
      }
    }

    /** As the user does it: the AWT event of a click, Enter or choice goes through the event queue. */
    void fire(final Component c, final java.awt.AWTEvent e) throws Exception {
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          c.dispatchEvent(e);
        }
      });
    }

    /**
     * Tries buttons by increasing index until one has the label; if none has it, get throws
     * AssertionError and ends the loop.
     */
    void click(String label) throws Exception {
      for (int i = 0;; i++) {
        Button b = get(Button.class, i);
        if (b.getLabel().equals(label)) {
          fire(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
          return;
        }
      }
    }

    void say(String line) throws Exception {
      // The chat input is the first TextField found, so typing a line and firing its action sends
      // it as chat.
      TextField input = get(TextField.class, 0);
      input.setText(line);
      fire(input, new ActionEvent(input, ActionEvent.ACTION_PERFORMED, line));
    }

    void connect(String name) throws Exception {
      get(TextField.class, 1).setText(name); // run panel's chat input is 0, login's name is 1
      click("Connect");
    }

    Label status() {
      // The fifth Label in component order is the login status line.
      return get(Label.class, 4); // after the four labels of the login form
    }

    String chat() {
      return get(TextArea.class, 0).getText();
    }

    Node root() {
      return browser.getNode("ROOT");
    }
  }

  static Node[] children(Node n) {
    return ((EventOutMFNode) n.getEventOut("children")).getValue();
  }

  /** The SharedObject avatars of other users (one's own is wrapped by UserAvatar). */
  static Node other(Deck d) {
    // Returns the first SharedObject that is the first child of a group under ROOT, or null once
    // no such avatar is left.
    for (Node group : children(d.root()))
      if (children(group).length > 0 && children(group)[0].getType().equals("SharedObject"))
        return children(group)[0];
    return null;
  }

  static Node infoNode(Deck d, String type) {
    // Searches the children of the first child of ROOT's first child, which is where the world's
    // Viewpoint and Network nodes are found.
    for (Node n : children(children(children(d.root())[0])[0]))
      if (n.getType().equals(type))
        return n;
    return null;
  }

  /**
   * Polls every 50 ms for up to 200 rounds, about ten seconds, then asserts with the given
   * description.
   */
  static void waitFor(String what, Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 200 && !holds(done); i++)
      Thread.sleep(50);
    assertTrue(what, holds(done));
  }

  static boolean holds(Callable<Boolean> done) {
    try {
      return done.call();
    } catch (Exception e) { // the scene is being replaced
      // Counts an exception as not done yet, so a lookup during a scene change keeps the loop
      // polling.
      return false;
    }
  }

  static String value(Node n, String eventOut) {
    Object v = n.getEventOut(eventOut).get();
    // Float arrays print as, for example, [1.0, 0.0, 2.0]; other values print through
    // String.valueOf, such as true.
    return v instanceof float[] ? java.util.Arrays.toString((float[]) v) : String.valueOf(v);
  }

  @Test(timeout = 60000)
  public void twoDecksMeetAndOneLeavesThroughTheGate() throws Exception {
    assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    ServerProcess server = ServerProcess.matrixD("lobby lobby.wrl", "garden garden.wrl 2 true");
    final Deck alice = new Deck(server.port), bob = new Deck(server.port);
    try {
      // An empty name is refused locally with a status message, before any login.
      alice.connect("");
      assertEquals("Please enter a user name !", alice.status().getText());
      alice.connect("alice");
      waitFor("alice's world", () -> alice.chat().contains("loaded shared objects"));
      assertEquals("first viewpoint bound", "true", value(infoNode(alice, "Viewpoint"), "isBound"));
      bob.connect("bob");
      waitFor("bob's avatar at alice's", () -> other(alice) != null);
      waitFor("alice's avatar at bob's", () -> other(bob) != null);

      bob.browser.command("move 1 1.6 2");
      bob.browser.command("turn 0 1 0 1.5");
      // bob moved the proxy to y 1.6, and alice sees his avatar at y 0.0; the orientation arrives
      // unchanged.
      waitFor("bob's move", () -> value(other(alice), "position").equals("[1.0, 0.0, 2.0]")
          && value(other(alice), "orientation").equals("[0.0, 1.0, 0.0, 1.5]"));

      bob.say("hi alice");
      alice.say("hi bob");
      waitFor("chat", () -> alice.chat().contains("bob : hi alice") && bob.chat().contains("alice : hi bob"));

      Choice gestures = bob.get(Choice.class, 0);
      // Choosing bow in bob's gesture list should set the bow field of bob's avatar as alice sees
      // it.
      bob.fire(gestures, new ItemEvent(gestures, ItemEvent.ITEM_STATE_CHANGED, "bow", ItemEvent.SELECTED));
      waitFor("gesture", () -> value(other(alice), "bow").equals("true"));

      // bob's lamp state of 1 must reach the NetworkSFInt32 in alice's world.
      bob.browser.command("net lamp 1");
      waitFor("lamp", () -> value(infoNode(alice, "NetworkSFInt32"), "value_changed").equals("1"));

      bob.browser.command("gate");
      // The garden scene is recognised by its NetworkSFRotation node, and alice then no longer
      // shows bob's avatar.
      waitFor("bob in the garden", () -> infoNode(bob, "NetworkSFRotation") != null);
      waitFor("bob gone from the lobby", () -> other(alice) == null);

      bob.click("Disconnect");
      // Waits until the login form is showing again with its prompt.
      waitFor("bob's login form", () -> bob.status().isShowing()
          && bob.status().getText().equals("Press CONNECT to login !"));
    } finally {
      alice.page.close();
      bob.page.close();
      server.stop();
    }
  }

  /** The deck's Backend: a client id that is no number ends the login, a full lobby logs out. */
  @Test(timeout = 30000)
  public void backendClosesABadLoginAndFollowsTheServersLogout() throws Exception {
    // With ann logged in, this lobby is full for eve.
    ServerProcess server = ServerProcess.matrixD("lobby lobby.wrl 1");
    final ServerSocket fake = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    // A scripted server sends LOGIN, reads one message, then sends a MatrixD line whose text is x.
    // It reads again until the socket closes, and swallows the resulting exception.
    new Thread(() -> {
      try (Socket s = fake.accept()) {
        matrix.Connection c = new matrix.Connection(s);
        c.sendMessage(new ControlMessage(ControlMessage.LOGIN, "", ""));
        c.getMessage();
        c.sendMessage(new ControlMessage(ControlMessage.MSG, "MatrixD", "x"));
        c.getMessage();
      } catch (Exception closed) {
      }
    }).start();
    final Backend ann = new Backend(), eve = new Backend();
    try {
      ann.connect("127.0.0.1", server.port, "ann", "ann", null);
      try {
        // The x is taken as the client id and fails to parse, so the connect throws
        // NumberFormatException.
        eve.connect("127.0.0.1", fake.getLocalPort(), "eve", "eve", null);
        fail("client id x");
      } catch (NumberFormatException expected) {
      }
      eve.connect("127.0.0.1", server.port, "eve", "eve", null);
      // The real server logs eve out of the full lobby, and Backend then reports that it is no
      // longer connected.
      waitFor("eve logged out of the full lobby", () -> !eve.isConnected());
    } finally {
      // Cleanup disconnects ann, closes both Backends and the fake listener, and stops the server,
      // even when an assertion fails.
      ann.disconnect();
      ann.close();
      eve.close();
      fake.close();
      server.stop();
    }
  }
}
