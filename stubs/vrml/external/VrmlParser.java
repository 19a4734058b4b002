/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here): the
 * browser's VRML97 reader, only as large as the text the 3D client writes and the worlds in
 * worlds/ need: nodes, DEF/USE, PROTO with IS, comments. No ROUTE, EXTERNPROTO or Script.
 */
package vrml.external;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vrml.external.field.EventOut;

/**
 * Builds the nodes of VRML text. Built-in node types are declared below in PROTO interface syntax;
 * a PROTO instance gets the events of its interface, and its body is built anew for each instance.
 */
class VrmlParser {
  /**
   * VRML97 also defines MFTime, but it is not in this list, so a PROTO interface that declares
   * MFTime fails here with "unknown field type".
   */
  static final String[] TYPES = { "", "SFBool", "SFImage", "SFTime", "SFColor", "MFColor", "SFFloat",
      "MFFloat", "SFInt32", "MFInt32", "SFNode", "MFNode", "SFRotation", "MFRotation", "SFString",
      "MFString", "SFVec2f", "MFVec2f", "SFVec3f", "MFVec3f" };

  /** The built-in node types that the client and the shipped worlds use. */
  private static final String BUILT_IN =
      "Group [ eventIn MFNode addChildren eventIn MFNode removeChildren exposedField MFNode children [] ]"
    + "Transform [ eventIn MFNode addChildren eventIn MFNode removeChildren exposedField MFNode children []"
    + "  exposedField SFVec3f translation 0 0 0 exposedField SFRotation rotation 0 0 1 0"
    + "  exposedField SFVec3f scale 1 1 1 exposedField SFVec3f center 0 0 0 ]"
    + "Billboard [ eventIn MFNode addChildren eventIn MFNode removeChildren exposedField MFNode children []"
    + "  exposedField SFVec3f axisOfRotation 0 1 0 ]"
    + "Collision [ eventIn MFNode addChildren eventIn MFNode removeChildren exposedField MFNode children []"
    + "  exposedField SFBool collide TRUE ]"
    + "Switch [ exposedField MFNode choice [] exposedField SFInt32 whichChoice -1 ]"
    + "Shape [ exposedField SFNode appearance NULL exposedField SFNode geometry NULL ]"
    + "Appearance [ exposedField SFNode material NULL ]"
    + "Material [ exposedField SFColor diffuseColor .8 .8 .8 exposedField SFColor emissiveColor 0 0 0 ]"
    + "Box [ field SFVec3f size 2 2 2 ]"
    + "Sphere [ field SFFloat radius 1 ]"
    + "Cylinder [ field SFFloat height 2 field SFFloat radius 1 ]"
    + "Text [ exposedField MFString string [] exposedField SFNode fontStyle NULL exposedField SFFloat maxExtent 0 ]"
    + "FontStyle [ field MFString family \"SERIF\" field MFString justify \"BEGIN\" field SFFloat size 1 ]"
    + "WorldInfo [ field MFString info [] field SFString title \"\" ]"
    + "ProximitySensor [ exposedField SFVec3f center 0 0 0 exposedField SFVec3f size 0 0 0"
    + "  exposedField SFBool enabled TRUE eventOut SFBool isActive eventOut SFVec3f position_changed"
    + "  eventOut SFRotation orientation_changed ]"
    + "Viewpoint [ eventIn SFBool set_bind exposedField SFBool jump TRUE exposedField SFRotation orientation 0 0 1 0"
    + "  exposedField SFVec3f position 0 0 10 field SFString description \"\" eventOut SFBool isBound ]"
    + "NavigationInfo [ eventIn SFBool set_bind exposedField MFFloat avatarSize [ .25 1.6 .75 ]"
    + "  exposedField SFFloat speed 1 exposedField MFString type [ \"WALK\" \"ANY\" ] eventOut SFBool isBound ]"
    + "Fog [ eventIn SFBool set_bind exposedField SFColor color 1 1 1 exposedField SFString fogType \"LINEAR\""
    + "  exposedField SFFloat visibilityRange 0 eventOut SFBool isBound ]"
    + "Background [ eventIn SFBool set_bind exposedField MFColor skyColor [ 0 0 0 ] exposedField MFFloat skyAngle []"
    + "  exposedField MFColor groundColor [] exposedField MFFloat groundAngle [] eventOut SFBool isBound ]";

  /**
   * Only the node types in BUILT_IN are known, and only with the fields listed there. VRML97
   * browsers also know types such as IndexedFaceSet or TimeSensor, which give "unknown node type"
   * here. Fields that VRML97 gives Material (ambientIntensity, shininess, specularColor,
   * transparency) give a "has no" error here.
   */
  private static final Hashtable builtIn = new Hashtable();

  private static final Pattern NUMBER =
      Pattern.compile("[+-]?(0[xX][0-9a-fA-F]+|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");

  static {
    VrmlParser p = new VrmlParser(BUILT_IN, builtIn);
    while (p.pos < p.end) {
      Proto t = new Proto(p.next());
      p.interfaceOf(t);
      builtIn.put(t.name, t);
    }
  }

  /** A node type: its interface declarations and, for a PROTO, where its body lies. */
  static class Proto {
    String name;
    Vector decls = new Vector();
    Vector tokens;
    int start = -1, end;
    Hashtable scope;

    Proto(String name) {
      this.name = name;
    }

    /** The declaration of a name, also as set_x or x_changed of an exposedField. */
    Decl decl(String name) {
      for (int i = 0; i < decls.size(); i++) {
        Decl d = (Decl) decls.elementAt(i);
        if (d.name.equals(name) || d.kind.equals("exposedField")
            && (name.equals("set_" + d.name) || name.equals(d.name + "_changed")))
          return d;
      }
      return null;
    }
  }

  static class Decl {
    String kind, name;
    int type;
    Object value;
  }

  private Vector tokens;
  private int pos, end;
  private Hashtable protos;
  private Hashtable defs = new Hashtable();
  /** while a PROTO body is built: the PROTO, the instance's field values, the IS links found */
  private Proto proto;
  private Hashtable values;
  private Vector links = new Vector();

  VrmlParser(String text, Hashtable protos) {
    this(tokenize(text), 0, -1, protos);
  }

  private VrmlParser(Vector tokens, int pos, int end, Hashtable protos) {
    this.tokens = tokens;
    this.pos = pos;
    this.end = end < 0 ? tokens.size() : end;
    this.protos = protos;
  }

  /** Splits text into words, numbers, brackets and strings (kept with their opening quote). */
  static Vector tokenize(String text) {
    Vector t = new Vector();
    Matcher number = NUMBER.matcher(text);
    int i = 0, n = text.length();
    while (i < n) {
      char c = text.charAt(i);
      if (Character.isWhitespace(c) || c == ',') {
        i++;
      } else if (c == '#') {
        while (i < n && text.charAt(i) != '\n')
          i++;
      } else if ("{}[]".indexOf(c) >= 0) {
        t.addElement(String.valueOf(c));
        i++;
      } else if (c == '"') {
        StringBuffer s = new StringBuffer("\"");
        for (i++; i < n && text.charAt(i) != '"'; i++) {
          if (text.charAt(i) == '\\' && i + 1 < n)
            i++;
          s.append(text.charAt(i));
        }
        t.addElement(s.toString());
        i++;
      } else {
        int start = i;
        if (number.region(i, n).lookingAt())
          i = number.end();
        else
          while (i < n && !Character.isWhitespace(text.charAt(i)) && "{}[]\",#".indexOf(text.charAt(i)) < 0)
            i++;
        t.addElement(text.substring(start, i));
      }
    }
    return t;
  }

  /** The top-level nodes up to the end of the text. */
  Node[] parse() {
    Vector nodes = new Vector();
    while (pos < end) {
      String t = next();
      if (t.equals("PROTO"))
        proto();
      else
        nodes.addElement(node(t));
    }
    return (Node[]) nodes.toArray(new Node[nodes.size()]);
  }

  /** A value of a field type given as text, as the user types it. */
  static Object parseValue(int type, String text) {
    VrmlParser p = new VrmlParser(text, new Hashtable());
    Object v = p.value(type);
    if (p.pos < p.end)
      throw p.error("more than one " + TYPES[type]);
    return v;
  }

  private String next() {
    if (pos >= end)
      throw error("unexpected end");
    return (String) tokens.elementAt(pos++);
  }

  private String peek() {
    return pos < end ? (String) tokens.elementAt(pos) : "";
  }

  private void expect(String t) {
    if (!next().equals(t))
      throw error("'" + t + "' expected");
  }

  private IllegalArgumentException error(String what) {
    int from = Math.max(0, pos - 4);
    return new IllegalArgumentException("VRML: " + what + " near '"
        + String.join(" ", tokens.subList(from, Math.min(tokens.size(), pos + 2))) + "'");
  }

  private void proto() {
    Proto p = new Proto(next());
    interfaceOf(p);
    expect("{");
    p.tokens = tokens;
    p.scope = protos;
    p.start = pos;
    for (int depth = 1; depth > 0;) {
      String t = next();
      depth += t.equals("{") ? 1 : t.equals("}") ? -1 : 0;
    }
    p.end = pos - 1;
    protos.put(p.name, p);
  }

  private void interfaceOf(Proto p) {
    expect("[");
    for (String kind = next(); !kind.equals("]"); kind = next()) {
      Decl d = new Decl();
      d.kind = kind;
      d.type = type(next());
      d.name = next();
      if (kind.equals("field") || kind.equals("exposedField"))
        d.value = value(d.type);
      else if (!kind.equals("eventIn") && !kind.equals("eventOut"))
        throw error("field, exposedField, eventIn or eventOut expected");
      p.decls.addElement(d);
    }
  }

  private int type(String name) {
    for (int i = 1; i < TYPES.length; i++)
      if (TYPES[i].equals(name))
        return i;
    throw error("unknown field type " + name);
  }

  private Node node(String t) {
    if (t.equals("DEF")) {
      String name = next();
      Node n = node(next());
      n.def = name;
      defs.put(name, n);
      return n;
    }
    if (t.equals("USE")) {
      Node n = (Node) defs.get(next());
      if (n == null)
        throw error("USE of an unknown DEF");
      return n;
    }
    Proto p = (Proto) protos.get(t);
    if (p == null)
      p = (Proto) builtIn.get(t);
    if (p == null)
      throw error("unknown node type " + t);
    expect("{");
    Node n = new Node(p.name);
    Hashtable given = new Hashtable();
    // Only field values and IS links are accepted inside a node's braces. VRML97 also allows a
    // PROTO statement there, but here its keyword is taken as a field name and fails with "has
    // no".
    for (String f = next(); !f.equals("}"); f = next()) {
      Decl d = p.decl(f);
      if (d == null)
        throw error(p.name + " has no " + f);
      if (!peek().equals("IS")) {
        given.put(d.name, value(d.type));
        continue;
      }
      next();
      Decl outer = proto == null ? null : proto.decl(next());
      if (outer == null || outer.type != d.type)
        throw error("IS needs an interface " + TYPES[d.type] + " of the PROTO");
      links.addElement(new Object[] { outer.name, n, f });
      if (values.containsKey(outer.name))
        given.put(d.name, values.get(outer.name));
      else if (outer.value != null)
        given.put(d.name, outer.value);
    }
    if (p.start < 0) {
      for (int i = 0; i < p.decls.size(); i++)
        declare(n, (Decl) p.decls.elementAt(i), given, null);
      return n;
    }
    VrmlParser body = new VrmlParser(p.tokens, p.start, p.end, p.scope);
    body.proto = p;
    body.values = given;
    n.body = body.parse();
    for (int i = 0; i < p.decls.size(); i++) {
      Decl d = (Decl) p.decls.elementAt(i);
      EventOut out = null;
      for (int k = 0; k < body.links.size(); k++) {
        Object[] link = (Object[]) body.links.elementAt(k);
        Node inner = (Node) link[1];
        String field = (String) link[2];
        if (!link[0].equals(d.name))
          continue;
        if (!d.kind.equals("field") && !d.kind.equals("eventIn") && out == null && inner.hasEventOut(field))
          out = inner.getEventOut(field);
        if (!d.kind.equals("field") && !d.kind.equals("eventOut") && inner.hasEventIn(field))
          n.forward(d.name, inner, field);
      }
      declare(n, d, given, out);
    }
    return n;
  }

  /** Gives n the events of a declaration; out, if given, is the body's eventOut it stands for. */
  private static void declare(Node n, Decl d, Hashtable given, EventOut out) {
    Object v = given.containsKey(d.name) ? given.get(d.name) : d.value;
    Object first = d.value != null ? d.value : empty(d.type);
    if (!d.kind.equals("eventIn") && first != null)
      n.initial.put(d.name, first);
    if (d.kind.equals("eventIn"))
      n.addEventIn(d.type, d.name);
    else if (out != null && d.kind.equals("eventOut"))
      n.alias(d.name, out);
    else if (out != null)
      n.expose(d.type, d.name, n.alias(d.name, out));
    else if (d.kind.equals("eventOut"))
      n.addEventOut(d.type, d.name, empty(d.type));
    else if (d.kind.equals("field"))
      n.addEventOut(d.type, d.name, v);
    else
      n.addExposedField(d.type, d.name, v);
  }

  /** The value an eventOut holds before it first fires. */
  static Object empty(int type) {
    switch (type) {
    case 1: return Boolean.FALSE;
    case 2: return new Object[] { Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), new byte[0] };
    case 3: return Double.valueOf(0);
    case 6: return Float.valueOf(0);
    case 8: return Integer.valueOf(0);
    case 10: return null;
    case 12: return new float[] { 0, 0, 1, 0 };
    case 14: return "";
    case 4: case 18: return new float[3];
    case 16: return new float[2];
    default: return array(type, new Vector());
    }
  }

  private Object value(int type) {
    if (type < 5 || type % 2 == 0)
      return single(type);
    Vector items = new Vector();
    if (!peek().equals("[")) {
      items.addElement(single(type - 1));
    } else {
      next();
      while (!peek().equals("]"))
        items.addElement(single(type - 1));
      next();
    }
    return array(type, items);
  }

  private static Object array(int type, Vector items) {
    int n = items.size();
    switch (type) {
    case 7: float[] f = new float[n];
      for (int i = 0; i < n; i++) f[i] = ((Float) items.elementAt(i)).floatValue();
      return f;
    case 9: int[] k = new int[n];
      for (int i = 0; i < n; i++) k[i] = ((Integer) items.elementAt(i)).intValue();
      return k;
    case 11: items.removeElement(null);
      return items.toArray(new Node[items.size()]);
    case 15: return items.toArray(new String[n]);
    default: return items.toArray(new float[n][]);
    }
  }

  private Object single(int type) {
    String t = next();
    try {
      switch (type) {
      case 1:
        if (!t.equals("TRUE") && !t.equals("FALSE"))
          throw error("TRUE or FALSE expected");
        return Boolean.valueOf(t.equals("TRUE"));
      case 2:
        int w = Integer.parseInt(t), h = Integer.parseInt(next()), c = Integer.parseInt(next());
        byte[] pixels = new byte[w * h * c];
        for (int i = 0; i < w * h; i++) {
          long pixel = Long.decode(next()).longValue();
          for (int b = 0; b < c; b++)
            pixels[i * c + b] = (byte) (pixel >> 8 * (c - 1 - b));
        }
        return new Object[] { Integer.valueOf(w), Integer.valueOf(h), Integer.valueOf(c), pixels };
      case 3: return Double.valueOf(t);
      case 6: return Float.valueOf(t);
      case 8: return Integer.valueOf(Long.decode(t).intValue());
      case 10: return t.equals("NULL") ? null : node(t);
      case 14:
        if (!t.startsWith("\""))
          throw error("string expected");
        return t.substring(1);
      default:
        int count = type == 16 ? 2 : type == 12 ? 4 : 3;
        float[] f = new float[count];
        f[0] = Float.parseFloat(t);
        for (int i = 1; i < count; i++)
          f[i] = Float.parseFloat(next());
        return f;
      }
    } catch (NumberFormatException e) {
      throw error("number expected for " + TYPES[type]);
    }
  }
}
