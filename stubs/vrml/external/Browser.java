/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 * It renders nothing: the scene is a tree of Nodes, and the user's side of the browser (walking,
 * entering a gate, touching a shared thing) comes as typed commands (see command).
 */
package vrml.external;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import vrml.external.field.EventOut;
import vrml.external.field.EventOutObserver;

/**
 * The browser beside the applet: a scene whose root Group is the node "ROOT". Each applet of the
 * page has its own browser.
 */
public class Browser {
  private static HashMap browsers = new HashMap();

  private Hashtable namedNodes = new Hashtable();

  public Browser() {
    namedNodes.put("ROOT", group());
  }

  public static synchronized Browser getBrowser(Applet applet) {
    Browser browser = (Browser) browsers.get(applet);
    if (browser == null) {
      browser = new Browser();
      browsers.put(applet, browser);
    }
    return browser;
  }

  public String getName() {
    return "VRML browser stand-in";
  }

  public Node getNode(String name) {
    return (Node) namedNodes.get(name);
  }

  /**
   * Does nothing, so each event takes effect as it is sent; the EAI holds events from beginUpdate
   * until endUpdate and delivers them together.
   */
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
    // Bad text throws IllegalArgumentException here; the EAI throws InvalidVrmlException.
    return new VrmlParser(vrml, new Hashtable()).parse();
  }

  /** Reads the first URL and sends its nodes to node's eventIn; an empty array if unreadable. */
  public void createVrmlFromURL(String[] url, Node node, String eventIn) {
    // Loads before returning and tries only url[0]; the EAI returns at once, sends the nodes later
    // and tries the URLs in order.
    Node[] nodes = new Node[0];
    try {
      InputStream in = new URL(url[0]).openStream();
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      in.transferTo(text);
      in.close();
      nodes = createVrmlFromString(text.toString("UTF-8"));
    } catch (Exception e) {
      System.err.println("browser: can't load " + url[0] + ": " + e);
    }
    node.receive(eventIn, nodes);
  }

  static Node group() {
    Node g = new Node("Group");
    g.addExposedField(11, "children", new Node[0]);
    g.addEventIn(11, "addChildren");
    g.addEventIn(11, "removeChildren");
    return g;
  }

  /**
   * One command of the user's side of the browser (the page reads them from standard input):
   * "move x y z" walks there and "turn x y z angle" turns (the scene's ProximitySensors send
   * position_changed / orientation_changed), "gate [n]" walks into the n-th Matrix_Gate (it sends
   * its target as isActive), "net tag value" changes a Network node's value_tonet (value in VRML
   * syntax of its type), "show" prints the scene.
   */
  public void command(String line) {
    String[] words = line.trim().split("\\s+", 2);
    String rest = words.length > 1 ? words[1] : "";
    try {
      if (words[0].equals("move") || words[0].equals("turn")) {
        String out = words[0].equals("move") ? "position_changed" : "orientation_changed";
        Vector sensors = find("ProximitySensor");
        for (int i = 0; i < sensors.size(); i++) {
          EventOut e = ((Node) sensors.elementAt(i)).getEventOut(out);
          e.set(VrmlParser.parseValue(e.getType(), rest));
        }
      } else if (words[0].equals("gate")) {
        Node gate = (Node) find("Matrix_Gate").elementAt(rest.equals("") ? 0 : Integer.parseInt(rest) - 1);
        gate.getEventOut("isActive").set(gate.getEventOut("target").get());
      } else if (words[0].equals("net")) {
        String[] tagValue = rest.split("\\s+", 2);
        Vector states = find("Network");
        for (int i = 0; i < states.size(); i++) {
          Node state = (Node) states.elementAt(i);
          if (state.getEventOut("tag").get().equals(tagValue[0])) {
            EventOut e = state.getEventOut("value_tonet");
            e.set(VrmlParser.parseValue(e.getType(), tagValue.length > 1 ? tagValue[1] : ""));
            return;
          }
        }
        System.out.println("browser: no Network node with tag " + tagValue[0]);
      } else if (words[0].equals("show")) {
        show(getNode("ROOT"), "", new Vector());
      } else {
        System.out.println("browser commands: move x y z | turn x y z angle | gate [n] | net tag value | show");
      }
    } catch (RuntimeException e) {
      System.out.println("browser: " + line + ": " + e);
    }
  }

  /** The nodes of the scene whose type starts with type, in scene order. */
  private Vector find(String type) {
    Vector all = new Vector(), found = new Vector();
    collect(getNode("ROOT"), all);
    for (int i = 0; i < all.size(); i++)
      if (((Node) all.elementAt(i)).getType().startsWith(type))
        found.addElement(all.elementAt(i));
    return found;
  }

  private void collect(Node n, Vector seen) {
    if (n == null || seen.contains(n))
      return;
    seen.addElement(n);
    Vector children = children(n);
    for (int i = 0; i < children.size(); i++)
      collect((Node) children.elementAt(i), seen);
  }

  /** The nodes held by n's SFNode and MFNode fields, then those of its PROTO body. */
  private static Vector children(Node n) {
    Vector children = new Vector();
    for (int i = 0; i < n.fields.size(); i++) {
      Object v = n.getEventOut((String) n.fields.elementAt(i)).get();
      if (v instanceof Node)
        children.addElement(v);
      else if (v instanceof Node[])
        children.addAll(java.util.Arrays.asList((Node[]) v));
    }
    children.addAll(java.util.Arrays.asList(n.body));
    return children;
  }

  /**
   * Prints each node once, indented under its parent: its type and the values of its fields that
   * are not nodes and differ from the declared first value.
   */
  private void show(Node n, String indent, Vector seen) {
    if (n == null || seen.contains(n))
      return;
    seen.addElement(n);
    StringBuffer line = new StringBuffer(indent + (n.def == null ? "" : "DEF " + n.def + " ") + n.getType());
    for (int i = 0; i < n.fields.size(); i++) {
      EventOut out = n.getEventOut((String) n.fields.elementAt(i));
      String value = text(out.get());
      if (out.getType() != 10 && out.getType() != 11 && !value.equals(text(n.initial.get(n.fields.elementAt(i)))))
        line.append(" " + n.fields.elementAt(i) + " " + value);
    }
    System.out.println(line);
    Vector children = children(n);
    for (int i = 0; i < children.size(); i++)
      show((Node) children.elementAt(i), indent + "  ", seen);
  }

  private static String text(Object v) {
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue() ? "TRUE" : "FALSE";
    if (v instanceof String)
      return "\"" + v + "\"";
    if (v instanceof float[])
      return java.util.Arrays.toString((float[]) v).replaceAll("[\\[\\],]|\\.0\\b", "");
    if (v instanceof Object[] && ((Object[]) v).length == 4 && ((Object[]) v)[3] instanceof byte[])
      return "image " + ((Object[]) v)[0] + "x" + ((Object[]) v)[1];
    if (v instanceof Object[]) {
      StringBuffer s = new StringBuffer("[");
      for (int i = 0; i < ((Object[]) v).length; i++)
        s.append((i == 0 ? "" : ", ") + text(((Object[]) v)[i]));
      return s + "]";
    }
    if (v instanceof int[])
      return java.util.Arrays.toString((int[]) v);
    return String.valueOf(v);
  }
}
