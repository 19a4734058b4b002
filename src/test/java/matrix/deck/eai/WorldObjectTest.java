package matrix.deck.eai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.TreeSet;

import matrix.deck.ConsumerException;

import org.junit.Test;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.field.EventOutMFNode;

/**
 * WorldObject reads the first Group of a world: its ProximitySensor is the proxy, Network* nodes
 * become routes named world_tag, the first Fog, Background and NavigationInfo (whose avatarSize
 * gives the offset) are bound, and vpCount picks the Viewpoint.
 */
public class WorldObjectTest {
  /**
   * Matrix_Gate gives the info group a node that is neither a route nor bindable.
   */
  static final String PROTOS = "PROTO NetworkSFInt32 [ field SFString tag \"\" field SFBool cont FALSE"
      + " field SFBool echo FALSE eventOut SFInt32 value_tonet eventIn SFInt32 value_fromnet ] { Group {} }"
      + "PROTO Matrix_Gate [ field SFString target \"\" eventOut SFString isActive ] { Group {} }";
  Browser browser = new Browser();
  NetLog net = new NetLog();

  /**
   * Nodes without an isBound eventOut throw here, and count as unbound.
   */
  static boolean isBound(Node n) {
    try {
      return (Boolean) n.getEventOut("isBound").get();
    } catch (RuntimeException notBindable) {
      return false;
    }
  }

  @Test
  public void infoGroupGivesProxyRoutesAndBoundNodes() throws Exception {
    // The first top node is a Transform, so the info Group is the second one. The third node, a
    // Group holding "second", shows that only the first Group is read.
    SO so = NetLog.load(browser, "world", PROTOS + "Transform {} Group { children [ ProximitySensor {}"
        + " NetworkSFInt32 { tag \"lamp\" } Matrix_Gate { target \"garden\" } NetworkSFInt32 { tag \"door\" }"
        + " Fog {} Fog {} NavigationInfo { avatarSize [ .3 1.8 .7 ] } NavigationInfo {} Background {} ] }"
        + " Group { children NetworkSFInt32 { tag \"second\" } }");
    // vpCount -1. The viewpoint test below shows that -1 binds the first Viewpoint.
    WorldObject w = new WorldObject(so, browser, net, null, -1);
    Node[] top = ((EventOutMFNode) so.getTransform().getEventOut("children")).getValue();
    Node[] info = ((EventOutMFNode) top[1].getEventOut("children")).getValue();

    assertSame(info[0], w.getProxy());
    assertEquals("[world_door, world_lamp]", new TreeSet<String>(net.consumers.keySet()).toString());
    String bound = "";
    for (Node n : info)
      bound += n.getType().charAt(0) + (isBound(n) ? "+" : "-");
    // Only the first Fog, the first NavigationInfo and the Background are bound. The second Fog
    // and the second NavigationInfo stay unbound.
    assertEquals("P-N-M-N-F+F-N+N-B+", bound);
    // avatarSize .3 1.8 .7: the offset is the second value, 1.8.
    assertEquals(1.8f, w.getOffset(), 0);

    w.update();
    // update sends each route's value, lamp first and then door, in the order of the info group.
    assertEquals("[world_lamp=0 false, world_door=0 false]", net.sent.toString());
    w.delete();
    // delete removes every route it registered.
    assertEquals(0, net.consumers.size());
  }

  @Test
  public void vpCountPicksTheViewpoint() throws Exception {
    // Each pair is a vpCount and the index of the Viewpoint expected bound among the three. -1 and
    // 1 bind the first, 2 the second, 3 the third, and 0 binds none (index 3).
    int[][] countAndBound = { { -1, 0 }, { 1, 0 }, { 2, 1 }, { 3, 2 }, { 0, 3 } }; // 3: none
    for (int[] c : countAndBound) {
      SO so = NetLog.load(browser, "world", "Group { children [ Viewpoint {} Fog {} Viewpoint {} Viewpoint {} ] }");
      new WorldObject(so, browser, net, null, c[0]);
      Node[] top = ((EventOutMFNode) so.getTransform().getEventOut("children")).getValue();
      Node[] info = ((EventOutMFNode) top[0].getEventOut("children")).getValue();
      String bound = "";
      for (Node n : info)
        if (n.getType().equals("Viewpoint"))
          bound += isBound(n) ? "+" : "-";
      // A three-character window of "---+---". Bound index 0 gives substring(3,6) = "+--", and
      // index 3 gives substring(0,3) = "---".
      assertEquals("vpCount " + c[0], "---+---".substring(3 - c[1], 6 - c[1]), bound);
    }
  }

  @Test
  public void worldWithoutInfoGroupIsRefused() {
    try {
      // The only top-level node is a Transform holding a Group, so there is no top-level Group to
      // read.
      new WorldObject(NetLog.load(browser, "world", "Transform { children Group {} }"), browser, net, null, -1);
      fail("no info group");
    } catch (ConsumerException e) {
      assertEquals("Loaded world format is wrong !", e.getMessage());
    }
  }
}
