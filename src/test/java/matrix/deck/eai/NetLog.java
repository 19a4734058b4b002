/*
 * Records each real-time send as one "tag=value echo" string in a list that tests can read, and
 * keeps consumers in a table keyed by their names. load wraps VRML text in a fresh Group to build
 * an SO. text turns a field into comparable text. await polls the send list. The connection, chat,
 * room and object calls do nothing, and isConnected reports true, so the code under test acts as
 * if it were online.
 */
package matrix.deck.eai;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import matrix.deck.Network;
import matrix.deck.NetworkListener;
import matrix.deck.RealTimeConsumer;
import matrix.vrml.Field;
import matrix.vrml.SFInt32;
import matrix.vrml.SFRotation;
import matrix.vrml.SFString;
import matrix.vrml.SFVec3f;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.field.EventInMFNode;

/**
 * Test support: a Network that notes what the 3D client's objects hand it ("tag=value echo" for
 * each real-time send), and a loaded shared object built in the VRML browser stand-in.
 */
class NetLog implements Network {
  /**
   * A CopyOnWriteArrayList, so sends made on other threads (continuous routes) can be added while
   * the test thread reads the list or polls contains.
   */
  final List<String> sent = new CopyOnWriteArrayList<String>();
  /**
   * Keyed by getName(), so a second consumer with the same name replaces the first.
   */
  final Hashtable<String, RealTimeConsumer> consumers = new Hashtable<String, RealTimeConsumer>();

  static SO load(Browser browser, String name, String vrml) {
    // The Group is the first node parsed from the string. The world's nodes become its children in
    // the order the vrml declares them, so the SO's top node holds the whole world.
    Node group = browser.createVrmlFromString("Group {}")[0];
    ((EventInMFNode) group.getEventIn("addChildren")).setValue(browser.createVrmlFromString(vrml));
    return new SO(name, group);
  }

  /**
   * Gives readable text for a value: SFInt32 5 becomes "5" and an SFVec3f becomes "[1.0, 2.0,
   * 3.0]". Any other type falls back to toString.
   */
  static String text(Field f) {
    if (f instanceof SFInt32) return "" + ((SFInt32) f).value;
    if (f instanceof SFString) return ((SFString) f).s;
    if (f instanceof SFVec3f) return Arrays.toString(((SFVec3f) f).getValue());
    if (f instanceof SFRotation) return Arrays.toString(((SFRotation) f).getValue());
    return f.toString();
  }

  /** Waits up to 5 s until a send equals line. */
  void await(String line) throws InterruptedException {
    // 100 checks 50 ms apart, about 5 s. The contains check after the loop catches a line that
    // arrived during the last sleep.
    for (int i = 0; i < 100 && !sent.contains(line); i++)
      Thread.sleep(50);
    if (!sent.contains(line))
      throw new AssertionError("no " + line + " in " + sent);
  }

  public void sendRealTime(String tag, Field value, boolean echo) throws IOException {
    // Example: tag world_lamp, SFInt32 3 and echo true give "world_lamp=3 true".
    sent.add(tag + "=" + text(value) + " " + echo);
  }

  public void addConsumer(RealTimeConsumer c) {
    consumers.put(c.getName(), c);
  }

  public void removeConsumer(String tag) {
    // Only a consumer registered under tag gets delete. An unknown tag is ignored.
    RealTimeConsumer c = consumers.remove(tag);
    if (c != null)
      c.delete();
  }

  public RealTimeConsumer getConsumer(String tag) { return consumers.get(tag); }
  public Enumeration getConsumers() { return consumers.elements(); }
  public void clearConsumers() { consumers.clear(); }
  public void connect(String host, int port, String name, String passwd, String room) {}
  public void disconnect() {}
  public boolean isConnected() { return true; }
  public void getStates() {}
  public void sendChatMessage(String to, String line) {}
  public void addSharedObject(String name, String url) {}
  public void deleteSharedObject(String name) {}
  public void update(String name) {}
  public void switchRoom(String name) {}
  public void whois() {}
  public void addNetworkListener(NetworkListener listener) {}
  public void removeNetworkListener(NetworkListener listener) {}
}
