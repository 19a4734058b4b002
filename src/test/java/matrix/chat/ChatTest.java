/*
 * Drives the AWT Chat client against a real MatrixD process while a scripted second client, bob,
 * checks what the server relays. The test logs in, exchanges chat lines, switches rooms and
 * disconnects. All UI actions go through the event queue, and results are polled until they
 * appear.
 */
package matrix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

import matrix.server.Client;
import matrix.server.ServerProcess;

import org.junit.Test;

/**
 * The Chat window (needs a display, Xvfb in CI) logs in, shows the user list and the chat,
 * sends lines, switches room and disconnects, against a real MatrixD with a real second client.
 */
public class ChatTest {

  /**
   * invokeAndWait runs the dispatch on the event thread and returns only after the component's
   * listeners have run.
   */
  private static void fire(final Component c, final String command) throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command));
      }
    });
  }

  /**
   * Polls every 50 ms for up to 200 rounds, about ten seconds. If the text never appears,
   * assertEquals fails and shows the actual text.
   */
  private static void waitFor(String expected, Callable<String> actual) throws Exception {
    for (int i = 0; i < 200 && !actual.call().contains(expected); i++)
      Thread.sleep(50);
    if (!actual.call().contains(expected))
      assertEquals(expected, actual.call());
  }

  @Test(timeout = 30000)
  public void connectChatSwitchRoomAndDisconnect() throws Exception {
    // Without a display, AWT windows cannot be created, so the test is skipped rather than failed.
    assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    ServerProcess server = ServerProcess.matrixD("lobby lobby.wrl", "garden garden.wrl 2 true");
    Client bob = new Client(server.port, "bob", null);
    Chat chat = new Chat("127.0.0.1", server.port);
    try {
      // Relies on the layout order: the Frontend is the first child of Chat, with the run panel at
      // index 0 and the login panel at index 1.
      Frontend gui = (Frontend) chat.getComponent(0);
      final RunPanel run = (RunPanel) gui.getComponent(0);
      final LoginPanel login = (LoginPanel) gui.getComponent(1);
      Callable<String> area = new Callable<String>() {
        public String call() { return run.Chatarea.getText(); }
      };

      fire(login.Connect, "Connect");
      // With an empty user name, the login is refused at once with this status text.
      assertEquals("Please enter a user name !", login.Status.getText());
      login.Username.setText("alice");
      fire(login.Connect, "Connect");
      bob.next("MSG alice:  logged in");
      // Joins the list items with spaces, so the check requires bob and alice to be listed next to
      // each other in that order.
      waitFor("bob alice", new Callable<String>() {
        public String call() { return String.join(" ", run.UserList.getItems()); }
      });

      bob.net.sendChatMessage(null, "hi alice");
      waitFor("bob : hi alice", area);
      run.Chatinput.setText("hi bob");
      fire(run.Chatinput, "hi bob");
      bob.next("MSG alice: hi bob");
      waitFor("alice : hi bob", area);

      // A chat line starting with a slash asks to switch room; for an unknown name, the server's
      // error is shown in the chat area.
      run.Chatinput.setText("/nowhere");
      fire(run.Chatinput, "/nowhere");
      waitFor("Error : MatrixD No room of name nowhere known !", area);
      run.Chatinput.setText("/garden");
      fire(run.Chatinput, "/garden");
      waitFor("DeepMatrix : changed to room garden", area);
      // Once alice has moved to the garden, bob's next expected line is a WHOIS that lists only
      // bob.
      bob.next("WHOIS bob");

      fire(run.Disconnect, "Disconnect");
      waitFor("Press CONNECT to login !", new Callable<String>() {
        public String call() { return login.Status.getText(); }
      });
    } finally {
      // Cleanup runs even when an assertion fails: the applet is destroyed, its Frame is hidden
      // and disposed, and then bob's client and the server are stopped.
      chat.destroy();
      chat.getParent().setVisible(false);
      ((java.awt.Frame) chat.getParent()).dispose();
      bob.close();
      server.stop();
    }
  }
}
