/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external;

import java.util.Hashtable;

import vrml.external.exception.InvalidEventInException;
import vrml.external.exception.InvalidEventOutException;
import vrml.external.field.EventIn;
import vrml.external.field.EventOut;

/**
 * A node of the scene: its type name and its events. An exposedField "x" answers to the eventIns
 * "x" and "set_x" and to the eventOuts "x" and "x_changed"; setting it stores the value and fires
 * the eventOut.
 */
public class Node {
  private String type;
  private Hashtable eventIns = new Hashtable();
  private Hashtable eventOuts = new Hashtable();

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

  /** Declares an eventIn; what it does is up to receive. */
  public void addEventIn(int fieldType, String name) {
    eventIns.put(name, EventIn.make(fieldType, this, name));
  }

  /** Declares an eventOut (or a plain field, readable as an eventOut) with its first value. */
  public EventOut addEventOut(int fieldType, String name, Object value) {
    EventOut out = EventOut.make(fieldType, value);
    eventOuts.put(name, out);
    return out;
  }

  /** Declares an exposedField with its first value. */
  public void addExposedField(int fieldType, String name, Object value) {
    EventOut out = addEventOut(fieldType, name, value);
    eventOuts.put(name + "_changed", out);
    EventIn in = EventIn.make(fieldType, this, name);
    eventIns.put(name, in);
    eventIns.put("set_" + name, in);
  }

  /**
   * An event arrives at the eventIn of that name. addChildren and removeChildren change the
   * children field; any other name sets the exposedField it belongs to.
   */
  public void receive(String name, Object value) {
    if (name.startsWith("set_"))
      name = name.substring(4);
    if (name.equals("addChildren") || name.equals("removeChildren")) {
      EventOut children = getEventOut("children");
      java.util.Vector list = new java.util.Vector(java.util.Arrays.asList((Node[]) children.get()));
      Node[] nodes = (Node[]) value;
      for (int i = 0; i < nodes.length; i++) {
        list.removeElement(nodes[i]);
        if (name.equals("addChildren"))
          list.addElement(nodes[i]);
      }
      children.set(list.toArray(new Node[list.size()]));
    } else if (eventOuts.containsKey(name)) {
      getEventOut(name).set(value);
    }
  }
}
