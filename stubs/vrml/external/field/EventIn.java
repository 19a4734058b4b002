/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import vrml.external.Node;

/**
 * An eventIn of a node. Type codes: SFBool 1, SFImage 2, SFTime 3, SFColor 4, MFColor 5,
 * SFFloat 6, MFFloat 7, SFInt32 8, MFInt32 9, SFNode 10, MFNode 11, SFRotation 12, MFRotation 13,
 * SFString 14, MFString 15, SFVec2f 16, MFVec2f 17, SFVec3f 18, MFVec3f 19.
 */
public abstract class EventIn {
  private int type;
  private Node node;
  private String name;

  protected EventIn(int type, Node node, String name) {
    this.type = type;
    this.node = node;
    this.name = name;
  }

  public int getType() {
    return type;
  }

  /** Hands a value to the node, as the browser does when an event arrives. */
  protected void send(Object value) {
    node.receive(name, value);
  }

  /** Makes the eventIn class of a type code. */
  public static EventIn make(int type, Node node, String name) {
    switch (type) {
    case 1: return new EventInSFBool(node, name);
    case 2: return new EventInSFImage(node, name);
    case 3: return new EventInSFTime(node, name);
    case 4: return new EventInSFColor(node, name);
    case 5: return new EventInMFColor(node, name);
    case 6: return new EventInSFFloat(node, name);
    case 7: return new EventInMFFloat(node, name);
    case 8: return new EventInSFInt32(node, name);
    case 9: return new EventInMFInt32(node, name);
    case 10: return new EventInSFNode(node, name);
    case 11: return new EventInMFNode(node, name);
    case 12: return new EventInSFRotation(node, name);
    case 13: return new EventInMFRotation(node, name);
    case 14: return new EventInSFString(node, name);
    case 15: return new EventInMFString(node, name);
    case 16: return new EventInSFVec2f(node, name);
    case 17: return new EventInMFVec2f(node, name);
    case 18: return new EventInSFVec3f(node, name);
    case 19: return new EventInMFVec3f(node, name);
    default: throw new IllegalArgumentException("field type " + type);
    }
  }
}
