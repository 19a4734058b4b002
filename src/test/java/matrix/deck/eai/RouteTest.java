/*
 * Drives Route through a node built from a NetworkSFInt32 PROTO, with a NetLog as the network. The
 * PROTO feeds value_fromnet into a Switch, and the value comes back out as value_changed. The
 * tests set value_tonet on the node, then read NetLog.sent to check what the route sent, with
 * which echo flag and how often.
 */
package matrix.deck.eai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import matrix.deck.ConsumerException;
import matrix.vrml.Field;
import matrix.vrml.SFFloat;
import matrix.vrml.SFInt32;

import org.junit.Test;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.field.EventOut;

/**
 * A Route sends its Network node's value_tonet: at once, or, when cont is set, the newest value at
 * most every 100 ms; echo goes with each send, update resends the last value sent or received
 * without echo, and received values reach value_fromnet.
 */
public class RouteTest {
  /**
   * The Switch's whichChoice carries the int, so a value handed in through value_fromnet can be
   * read back as value_changed.
   */
  static final String STATE = "PROTO NetworkSFInt32 [ field SFString tag \"\" field SFBool cont FALSE"
      + " field SFBool echo FALSE eventOut SFInt32 value_tonet eventIn SFInt32 value_fromnet"
      + " eventOut SFInt32 value_changed ] { Switch { set_whichChoice IS value_fromnet"
      + " whichChoice_changed IS value_changed } }";
  Browser browser = new Browser();
  NetLog net = new NetLog();

  Node state(String fields) {
    // Puts the PROTO in front each time so the instance string parses on its own. The instance is
    // the first node created.
    return browser.createVrmlFromString(STATE + "NetworkSFInt32 { " + fields + " }")[0];
  }

  @Test
  public void directRouteSendsEchoesAndResends() throws Exception {
    Node lamp = state("tag \"lamp\" echo TRUE");
    Route route = new Route(lamp, net);
    assertEquals("lamp", route.getName());
    // Renaming before update shows that sends use the new name.
    route.setName("world_lamp");
    // Nothing has been sent or received yet, so update sends the initial value 0 with echo false.
    route.update();
    lamp.getEventOut("value_tonet").set(3);
    assertEquals("[world_lamp=0 false, world_lamp=3 true]", net.sent.toString());

    // A received value goes in through value_fromnet and becomes the value that the next update
    // resends.
    route.handleMessage("world_lamp", new SFInt32(5));
    assertEquals(5, lamp.getEventOut("value_changed").get());
    route.update();
    assertEquals("world_lamp=5 false", net.sent.get(2));
    // A wrong tag, and a wrong field type (SFFloat on an SFInt32 route), must each throw
    // ConsumerException.
    for (Object[] bad : new Object[][] { { "world_door", new SFInt32(1) }, { "world_lamp", new SFFloat(1) } })
      try {
        route.handleMessage((String) bad[0], (Field) bad[1]);
        fail("took " + bad[0]);
      } catch (ConsumerException expected) {
      }

    route.delete();
    // After delete, the node's events no longer reach the network, so the count stays at the three
    // sends above.
    lamp.getEventOut("value_tonet").set(4);
    assertEquals(3, net.sent.size());
  }

  @Test(timeout = 10000)
  public void continuousRouteSendsTheNewestValue() throws Exception {
    Node sails = state("tag \"sails\" cont TRUE");
    Route route = new Route(sails, net);
    EventOut out = sails.getEventOut("value_tonet");
    // 1000 sets in a tight loop. A continuous route sends at most every 100 ms, so only a few
    // sends happen, the last one carrying 1000.
    for (int i = 1; i <= 1000; i++)
      out.set(i);
    net.await("sails=1000 false");
    assertTrue(net.sent.toString(), net.sent.size() < 5);

    route.delete();
    // The sleeps before and after the set give any pending send time to happen, so a send of 7
    // would be seen.
    Thread.sleep(250);
    out.set(7);
    Thread.sleep(250);
    assertTrue(net.sent.toString(), !net.sent.contains("sails=7 false"));
  }

  @Test(timeout = 10000)
  public void continuousRouteSendsAValueSetDuringASend() throws Exception {
    final Node sails = state("tag \"sails\" cont TRUE");
    // A NetLog that sets a new value from inside the first send, to check that a value arriving
    // mid-send is still sent.
    NetLog busy = new NetLog() {
      public void sendRealTime(String tag, Field value, boolean echo) throws IOException {
        super.sendRealTime(tag, value, echo);
        // Only on the first send, so the second send does not set again.
        if (sent.size() == 1)
          sails.getEventOut("value_tonet").set(2); // the callback runs while the first send is on
      }
    };
    Route route = new Route(sails, busy);
    sails.getEventOut("value_tonet").set(1);
    try {
      busy.await("sails=2 false");
    } finally {
      // In finally, so the route is deleted even when await fails.
      route.delete();
    }
  }
}
