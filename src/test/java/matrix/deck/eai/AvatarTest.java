/*
 * Loads avatar scenes into the VRML browser used by these tests and feeds Avatar and UserAvatar
 * messages directly, checking the nodes they change and what they send through a recording NetLog.
 * The UserAvatar tests move a ProximitySensor by setting its eventOuts and compare the outgoing
 * lines, written as tag=value echo, with the poses expected.
 */
package matrix.deck.eai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import launcher.AppletLauncher;
import matrix.deck.ConsumerException;
import matrix.vrml.Field;
import matrix.vrml.SFInt32;
import matrix.vrml.SFRotation;
import matrix.vrml.SFString;
import matrix.vrml.SFVec3f;

import org.junit.Test;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.field.EventOutMFNode;

/**
 * Avatar (other users) and UserAvatar (one's own) take the messages tagged with their name:
 * positions, orientations and, on a SharedObject avatar, gestures; their Network states become
 * routes. UserAvatar sends the proxy's moves less the avatar height, unless it is shown (ghost).
 */
public class AvatarTest {
  /**
   * Declares a NetworkSFInt32 proto and a SharedObject proto with position, orientation, states
   * and a wave gesture. It then instantiates a SharedObject whose single state is tagged hat.
   */
  static final String WALKER = "PROTO NetworkSFInt32 [ field SFString tag \"\" field SFBool cont FALSE"
      + " field SFBool echo TRUE eventOut SFInt32 value_tonet eventIn SFInt32 value_fromnet ] { Group {} }"
      + "PROTO SharedObject [ exposedField SFVec3f position 0 0 0 exposedField SFRotation orientation 0 0 1 0"
      + " exposedField MFNode states [] exposedField MFString gestures [ \"wave\" ] exposedField SFBool wave FALSE ]"
      + " { Transform { translation IS position rotation IS orientation } }"
      + "SharedObject { states NetworkSFInt32 { tag \"hat\" } }";
  Browser browser = new Browser();
  NetLog net = new NetLog();

  static Node[] children(Node n) {
    return ((EventOutMFNode) n.getEventOut("children")).getValue();
  }

  /**
   * Passes only when handleMessage throws ConsumerException; if the message is accepted, the test
   * fails with its tag and field.
   */
  static void refused(matrix.deck.RealTimeConsumer c, String tag, Field f) {
    try {
      c.handleMessage(tag, f);
      fail(tag + " " + f);
    } catch (ConsumerException expected) {
    }
  }

  @Test
  public void avatarMovesGesturesAndRoutesItsStates() throws Exception {
    SO so = NetLog.load(browser, "_bob", WALKER);
    Node shared = children(so.getTransform())[0];
    Avatar bob = new Avatar(so, browser, net);
    // Each Network state registers a consumer named after the avatar plus an underscore and the
    // state's tag, here _bob plus hat.
    assertEquals("[_bob_hat]", net.consumers.keySet().toString());

    bob.handleMessage("_bob", new SFVec3f(1, 2, 3));
    bob.handleMessage("_bob", new SFRotation(0, 1, 0, 1));
    bob.handleMessage("_bob", new SFString("wave"));
    // A vector sets position, a rotation sets orientation, and a string that names a gesture sets
    // the boolean field of that gesture to true.
    assertArrayEquals(new float[] { 1, 2, 3 }, (float[]) shared.getEventOut("position").get(), 0);
    assertArrayEquals(new float[] { 0, 1, 0, 1 }, (float[]) shared.getEventOut("orientation").get(), 0);
    assertEquals(true, shared.getEventOut("wave").get());
    Node label = children(so.getTransform())[1];
    // The label node added as the second child is moved to the same position as the avatar.
    assertArrayEquals("label follows", new float[] { 1, 2, 3 }, (float[]) label.getEventOut("translation").get(), 0);
    // An SFInt32 is refused, and so is a message whose tag is not the avatar's own name.
    refused(bob, "_bob", new SFInt32(1));
    refused(bob, "_eve", new SFVec3f(1, 2, 3));

    bob.delete();
    // delete removes the consumer registered for the hat state.
    assertEquals(0, net.consumers.size());
  }

  @Test
  public void plainModelIsWrappedAndTakesNoGesture() throws Exception {
    SO so = NetLog.load(browser, "_ann", "Transform {}");
    Node model = children(so.getTransform())[0];
    Avatar ann = new Avatar(so, browser, net);
    // A model that is not a SharedObject gets wrapped: the transform's first child becomes an
    // Avatar node whose only child is the original model.
    Node wrapper = children(so.getTransform())[0];
    assertEquals("Avatar", wrapper.getType());
    assertArrayEquals(new Node[] { model }, children(wrapper));
    ann.handleMessage("_ann", new SFVec3f(1, 2, 3));
    refused(ann, "_ann", new SFString("wave"));

    // A Group that has only a children_changed eventOut gives the avatar no content, so even a
    // position is refused.
    Node notLoaded = new Node("Group");
    notLoaded.addEventOut(11, "children_changed", null);
    refused(new Avatar(new SO("_eve", notLoaded), browser, net), "_eve", new SFVec3f(1, 2, 3));
  }

  @Test(timeout = 10000)
  public void userAvatarSendsAMoveMadeDuringASendAndRestsWhenSendsFail() throws Exception {
    final Node proxy = browser.createVrmlFromString("ProximitySensor {}")[0];
    // After the first send, this log moves the proxy as if the user walked while the pose was
    // going out, and the new pose must still be sent.
    NetLog busy = new NetLog() {
      public void sendRealTime(String tag, Field value, boolean echo) throws IOException {
        super.sendRealTime(tag, value, echo);
        if (sent.size() == 1) // the user walks while the first pose is being sent
          proxy.getEventOut("position_changed").set(new float[] { 1, 1.6f, 2 });
      }
    };
    final AtomicInteger tries = new AtomicInteger();
    // Every send fails, which shows how often UserAvatar retries when the link is down.
    NetLog down = new NetLog() {
      public void sendRealTime(String tag, Field value, boolean echo) throws IOException {
        tries.incrementAndGet();
        throw new IOException("connection down");
      }
    };
    UserAvatar me = new UserAvatar(NetLog.load(browser, "_me", "Transform {}"), busy, browser, proxy, null);
    UserAvatar off = new UserAvatar(NetLog.load(browser, "_off", "Transform {}"), down, browser, proxy, null);
    try {
      // The proxy was set to y 1.6 and the line carries 0.0, so this avatar is sent less 1.6 in
      // height.
      busy.await("_me=[1.0, 0.0, 2.0] false");
      Thread.sleep(500);
      // Fewer than ten tries in half a second show the failing avatar backing off instead of
      // resending in a tight loop.
      assertTrue(tries + " sends", tries.get() < 10);
    } finally {
      me.delete();
      off.delete();
    }
  }

  @Test(timeout = 20000)
  public void userAvatarSendsProxyMovesUnlessShown() throws Exception {
    assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    Beta deck = new Beta();
    // Builds a Beta deck with the worlds directory and a gallery profile, so that UserAvatar can
    // be given a real deck.
    deck.setStub(new AppletLauncher(deck, new File("worlds"), new String[] { "Profile1=gallery2" }));
    deck.init();
    Node proxy = browser.createVrmlFromString("ProximitySensor {}")[0];
    SO so = NetLog.load(browser, "_me", WALKER);
    Node shared = children(so.getTransform())[0];
    UserAvatar me = new UserAvatar(so, net, browser, proxy, deck);
    try {
      // With a height of 1.8, the proxy move to y 1.8 below arrives as y 0.0.
      me.setOffset(1.8f);
      net.await("_me=[0.0, -1.6, 0.0] false");
      proxy.getEventOut("position_changed").set(new float[] { 1, 1.8f, 2 });
      proxy.getEventOut("orientation_changed").set(new float[] { 0, 1, 0, 2 });
      net.await("_me=[1.0, 0.0, 2.0] false");
      // Orientation changes are sent unchanged, as axis and angle.
      net.await("_me=[0.0, 1.0, 0.0, 2.0] false");

      me.handleMessage("_me", new SFString("wave"));
      assertEquals(true, shared.getEventOut("wave").get());
      // A gesture triggered locally goes out as tag=gesture name with echo true.
      me.trigger("wave");
      assertEquals("_me=wave true", net.sent.get(net.sent.size() - 1));

      // While the avatar is shown, proxy moves are not sent. The move to (5, 1.8, 5) never
      // appears, and after hide the move to (6, 1.8, 6) goes out as (6, 0, 6).
      me.show();
      proxy.getEventOut("position_changed").set(new float[] { 5, 1.8f, 5 });
      me.hide();
      proxy.getEventOut("position_changed").set(new float[] { 6, 1.8f, 6 });
      net.await("_me=[6.0, 0.0, 6.0] false");
      assertEquals(false, net.sent.contains("_me=[5.0, 0.0, 5.0] false"));

      net.sent.clear();
      // update resends the current state in order: position, orientation, then each Network state,
      // here hat with its value 0.
      me.update();
      assertEquals("[_me=[6.0, 0.0, 6.0] false, _me=[0.0, 1.0, 0.0, 2.0] false, _me_hat=0 false]", net.sent.toString());
      refused(me, "_bob", new SFVec3f(1, 2, 3));
    } finally {
      me.delete();
      deck.stop();
    }
  }
}
