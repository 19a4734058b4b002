/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external;

import java.util.Hashtable;
import java.util.Vector;

import vrml.external.exception.InvalidEventInException;
import vrml.external.exception.InvalidEventOutException;
import vrml.external.field.EventIn;
import vrml.external.field.EventOut;

/**
 * A node of the scene: its type name and its events. An exposedField "x" answers to the eventIns
 * "x" and "set_x" and to the eventOuts "x" and "x_changed"; setting it stores the value and fires
 * the eventOut. A PROTO instance hands the events of its interface on to the nodes of its body
 * (IS): its eventIns are forwarded, its eventOuts are those of the body's nodes.
 */
public class Node {
  private String type;
  private Hashtable eventIns = new Hashtable();
  private Hashtable eventOuts = new Hashtable();
  /** eventIn name -> Vector of Object[] { body node, its eventIn name } (IS of a PROTO instance) */
  private Hashtable forwards = new Hashtable();
  /** names of the fields and eventOuts, in their order of declaration (for Browser.show) */
  Vector fields = new Vector();
  /** the declared first values, the nodes of a PROTO instance's body, the DEF name (for Browser.show) */
  Hashtable initial = new Hashtable();
  Node[] body = new Node[0];
  String def;

  public Node(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public EventIn getEventIn(String name) {
    EventIn in = (EventIn) eventIns.get(name);
    if (in == null)
      throw new InvalidEventInException(type + "." + name);
    return in;
  }

  public EventOut getEventOut(String name) {
    EventOut out = (EventOut) eventOuts.get(name);
    if (out == null)
      throw new InvalidEventOutException(type + "." + name);
    return out;
  }

  boolean hasEventIn(String name) {
    return eventIns.containsKey(name);
  }

  boolean hasEventOut(String name) {
    return eventOuts.containsKey(name);
  }

  /** Declares an eventIn; what it does is up to receive. */
  public void addEventIn(int fieldType, String name) {
    eventIns.put(name, EventIn.make(fieldType, this, name));
  }

  /** Declares an eventOut (or a plain field, readable as an eventOut) with its first value. */
  public EventOut addEventOut(int fieldType, String name, Object value) {
    return alias(name, EventOut.make(fieldType, value));
  }

  /** Declares an exposedField with its first value. */
  public void addExposedField(int fieldType, String name, Object value) {
    expose(fieldType, name, addEventOut(fieldType, name, value));
  }

  /** Adds the eventOut name_changed and the eventIns name and set_name of an exposedField. */
  void expose(int fieldType, String name, EventOut out) {
    eventOuts.put(name + "_changed", out);
    EventIn in = EventIn.make(fieldType, this, name);
    eventIns.put(name, in);
    eventIns.put("set_" + name, in);
  }

  /** Makes out, an eventOut of a body node, this PROTO instance's eventOut of that name. */
  EventOut alias(String name, EventOut out) {
    eventOuts.put(name, out);
    fields.addElement(name);
    return out;
  }

  /** Events arriving at this PROTO instance's eventIn go on to node's eventIn. */
  void forward(String name, Node node, String nodeEventIn) {
    if (!forwards.containsKey(name))
      forwards.put(name, new Vector());
    ((Vector) forwards.get(name)).addElement(new Object[] { node, nodeEventIn });
  }

  /**
   * An event arrives at the eventIn of that name. A PROTO instance forwards it; addChildren and
   * removeChildren change the children field; set_bind tells isBound; any other name sets the
   * exposedField it belongs to.
   */
  public void receive(String name, Object value) {
    Vector to = (Vector) forwards.get(name);
    if (name.startsWith("set_")) {
      if (to == null)
        to = (Vector) forwards.get(name.substring(4));
      name = name.substring(4);
    }
    if (to != null) {
      for (int i = 0; i < to.size(); i++) {
        Object[] target = (Object[]) to.elementAt(i);
        ((Node) target[0]).receive((String) target[1], value);
      }
    } else if (name.equals("addChildren") || name.equals("removeChildren")) {
      EventOut children = getEventOut("children");
      java.util.Vector list = new java.util.Vector(java.util.Arrays.asList((Node[]) children.get()));
      Node[] nodes = (Node[]) value;
      for (int i = 0; i < nodes.length; i++) {
        // A node that is already a child moves to the end here; VRML97 ignores it.
        list.removeElement(nodes[i]);
        if (name.equals("addChildren"))
          list.addElement(nodes[i]);
      }
      children.set(list.toArray(new Node[list.size()]));
    } else if (name.equals("bind") && eventOuts.containsKey("isBound")) {
      // Only this node's isBound changes; a VRML97 browser also unbinds the node bound before it,
      // which sends isBound FALSE.
      getEventOut("isBound").set(value);
    } else if (eventOuts.containsKey(name)) {
      getEventOut(name).set(value);
    }
  }
}
