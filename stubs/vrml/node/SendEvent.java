/*
 * Stand-in for the VRML browser's part in running a Script (no VRML browser exists here): as the
 * browser does when an event reaches a Script node, it creates the Script's Java class and calls its
 * processEvent with the event.
 * Usage: SendEvent <Script class> <event name>
 */
package vrml.node;

import vrml.Event;

public class SendEvent {
  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("Usage: SendEvent <Script class> <event name>");
      System.exit(1);
    }
    Script script = (Script) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    // Unlike a VRML browser, this never calls initialize first.
    script.processEvent(new Event(args[1]));
  }
}
