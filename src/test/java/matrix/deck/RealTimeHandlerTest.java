/*
 * Drives a RealTimeHandler with consumers that record what they receive and block on a latch. This
 * holds the first delivery while further messages queue up, so the test can check which pending
 * messages survive and in what order. A second test checks that the viewer's begin and end update
 * calls stay paired when a consumer throws.
 */
package matrix.deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import matrix.RealTimeMessage;
import matrix.vrml.Field;
import matrix.vrml.SFFloat;
import matrix.vrml.SFInt32;
import matrix.vrml.SFString;

import org.junit.Test;

/**
 * While a consumer is busy, RealTimeHandler keeps only the newest pending message per tag and
 * field type; the newer one takes the end of the queue.
 */
public class RealTimeHandlerTest {
  /**
   * A copy-on-write list, because consumers add to it on the handler's thread while the test
   * thread reads it.
   */
  private final List<String> got = new CopyOnWriteArrayList<String>();
  /**
   * busy opens when the first message enters a consumer; release keeps that consumer blocked until
   * the test has queued the rest.
   */
  private final CountDownLatch busy = new CountDownLatch(1), release = new CountDownLatch(1);

  private RealTimeConsumer consumer(final String name) {
    return new RealTimeConsumer() {
      public String getName() { return name; }
      public void handleMessage(String tag, Field data) {
        // Formats ints as tag=value and floats with a trailing f. Any other field type makes the
        // SFFloat cast throw before anything is added.
        got.add(tag + "=" + (data instanceof SFInt32 ? "" + ((SFInt32) data).value : ((SFFloat) data).value + "f"));
        busy.countDown();
        // Only the first call waits here; once release has been counted down, later calls return
        // at once.
        try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) {}
      }
      public void update() { got.add("update " + name); }
      public void delete() {}
    };
  }

  @Test(timeout = 10000)
  public void keepsTheNewestPendingMessagePerTagAndType() throws Exception {
    RealTimeHandler handler = new RealTimeHandler();
    try {
      handler.addConsumer(consumer("a"));
      handler.addConsumer(consumer("b"));
      handler.handle(new RealTimeMessage("a", new SFInt32(1), false));
      assertTrue(busy.await(5, TimeUnit.SECONDS));
      // The handler's thread is still blocked inside a=1, so the messages from here on are only
      // queued.
      handler.handle(new RealTimeMessage("a", new SFInt32(2), false));
      handler.handle(new RealTimeMessage("b", new SFInt32(5), false));
      handler.handle(new RealTimeMessage("a", new SFFloat(0.5f), false));
      handler.handle(new RealTimeMessage("nobody", new SFInt32(7), false));
      // Replaces the pending a=2, which has the same tag and type, and moves to the end. The
      // a=0.5f float stays, because its field type differs.
      handler.handle(new RealTimeMessage("a", new SFInt32(3), false));
      // The expected list shows that this update runs before the blocked consumer is released, so
      // it appears right after a=1.
      handler.update("b");
      release.countDown();
      for (int i = 0; i < 100 && got.size() < 5; i++)
        Thread.sleep(20);
      // The nobody message has no consumer and is missing from the list; the queue drains as b=5,
      // a=0.5f, then a=3.
      assertEquals("[a=1, update b, b=5, a=0.5f, a=3]", got.toString());
    } finally {
      handler.close();
    }
  }

  @Test(timeout = 10000)
  public void aFailingConsumerStillEndsTheViewersUpdate() throws Exception {
    RealTimeHandler handler = new RealTimeHandler();
    try {
      // Uses a dynamic proxy as the Viewer that records the name of each method called and returns
      // null.
      handler.setViewer((Viewer) Proxy.newProxyInstance(Viewer.class.getClassLoader(),
          new Class[] { Viewer.class }, (proxy, method, args) -> {
            got.add(method.getName());
            return null;
          }));
      handler.addConsumer(consumer("a"));
      handler.handle(new RealTimeMessage("a", new SFString("x"), false)); // the consumer's cast throws
      for (int i = 0; i < 100 && got.size() < 2; i++)
        Thread.sleep(20);
      // The consumer throws ClassCastException on the SFString, yet endUpdate still follows
      // beginUpdate.
      assertEquals("[beginUpdate, endUpdate]", got.toString());
    } finally {
      handler.close();
    }
  }
}
