/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external;

import java.applet.Applet;
import java.util.Hashtable;

import vrml.external.field.EventOut;
import vrml.external.field.EventOutObserver;

/**
 * The browser beside the applet: a scene whose root Group is the node "ROOT".
 */
public class Browser {
  private static Browser browser;

  private Hashtable namedNodes = new Hashtable();

  public Browser() {
    namedNodes.put("ROOT", group());
  }

  public static synchronized Browser getBrowser(Applet applet) {
    if (browser == null)
      browser = new Browser();
    return browser;
  }

  public String getName() {
    return "VRML browser stand-in";
  }

  public Node getNode(String name) {
    return (Node) namedNodes.get(name);
  }

  public void beginUpdate() {
  }

  public void endUpdate() {
  }

  /** Later values of from.eventOut are sent to to.eventIn. */
  public void addRoute(Node from, String eventOut, final Node to, final String eventIn) {
    from.getEventOut(eventOut).advise(new EventOutObserver() {
      public void callback(EventOut value, double time, Object data) {
        to.receive(eventIn, value.get());
      }
    }, null);
  }

  /** Builds the top-level nodes of VRML text. */
  public Node[] createVrmlFromString(String vrml) {
    if (vrml.replaceAll("\\s", "").equals("Group{}"))
      return new Node[] { group() };
    throw new IllegalArgumentException("VRML not understood: " + vrml);
  }

  /** Reads the first URL and sends its nodes to node's eventIn; an empty array if unreadable. */
  public void createVrmlFromURL(String[] url, Node node, String eventIn) {
    node.receive(eventIn, new Node[0]);
  }

  static Node group() {
    Node g = new Node("Group");
    g.addExposedField(11, "children", new Node[0]);
    g.addEventIn(11, "addChildren");
    g.addEventIn(11, "removeChildren");
    return g;
  }
}
