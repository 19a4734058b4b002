package matrix.deck;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// This class takes incoming real-time messages and 
// passes them to the appropriate consumers (avatars)

public class RealTimeHandler implements Runnable {
  /**
   * handle() queues messages from any thread; one worker thread delivers them to the consumer
   * whose name equals the tag.
   */
  private Hashtable consumers;
  private Vector msgs;
  private Thread runner=null;
  private int count=0;
  private int lost=0;
  private Viewer viewer;

  public RealTimeHandler() throws IOException {
    super();
    consumers=new Hashtable();	
    msgs=new Vector();
    // The worker starts here, so handle() works at once. Without a viewer, batches run with no
    // begin/end bracket.
    runner=new Thread(this,"handler");
    runner.start();      // start the thread to process msgs
  }

  void setViewer(Viewer v) {
    viewer=v;
  }


  // thread routine processing real-time data
  public void run() {
    // The loop ends once close() clears runner. A batch already started still drains fully first.
    while (Thread.currentThread() == runner){
      try {
	if (!msgs.isEmpty()) {        // we have new messages to process
	  matrix.RealTimeMessage recMsg;
	  if (viewer!=null)
	    viewer.beginUpdate();
	  try {
	  while (!msgs.isEmpty()) {      // process all of them
	    // Only the dequeue holds the lock, so handle() can keep queueing while a consumer runs.
	    // Messages added meanwhile join this batch.
	    synchronized (msgs) {
	      recMsg=(matrix.RealTimeMessage)msgs.firstElement();
	      msgs.removeElementAt(0);
	    }
	    RealTimeConsumer help = (RealTimeConsumer) consumers.get(recMsg.tag);
	    // A tag with no registered consumer is dropped silently.
	    if (help != null) { 
	      help.handleMessage(recMsg.tag, recMsg.data);
	    }
	  }
	  } finally {            // a consumer's exception still ends the update
	  if (viewer!=null) {
	    viewer.endUpdate();
	  }
	  }
	  continue;
	}
	synchronized (msgs) {      // wait for next messages
	  // Rechecking runner under the lock means a close() issued just before is not missed.
	  if (msgs.isEmpty() && Thread.currentThread() == runner)
	    msgs.wait();	
	}
      } catch (InterruptedException ex) { // interrupted by close
      } catch (Exception e) {
	System.err.println("RTHandler "+e);
      }
    }
  }

  // passing the incoming real-time messages here
  public void handle(matrix.RealTimeMessage msg) {
    synchronized(msgs) {
      // search for previous msgs from the same sender with the same type
      if (!msgs.isEmpty()) {
	Enumeration list = msgs.elements();
	while (list.hasMoreElements()) {
	  matrix.RealTimeMessage help = (matrix.RealTimeMessage) list.nextElement();
	  // At most one message per tag and field type stays pending. The older one is removed and the
	  // new one goes to the end of the queue.
	  if (help.tag.equals(msg.tag) && 
	      (help.data.getType()==msg.data.getType())) {
	    // discard it: the new message is newer!
	    msgs.removeElement(help);
	    lost++;
	    break;
	  }
	}
      }
      msgs.addElement(msg);      // append msg
      msgs.notify();
    }
    if (++count==100) {      // reset the counters every 100 messages
      count=0;
      lost=0;
    }
  }

  // push a customer in the list
  public synchronized void addConsumer(RealTimeConsumer customer) {
    // A duplicate name keeps the existing consumer.
    if (consumers.containsKey(customer.getName()))
      System.err.println("RTHandler "+customer.getName()+" exists allready");
    else
      consumers.put(customer.getName(),customer);
  }

  public RealTimeConsumer getConsumer(String name) {
    return((RealTimeConsumer) consumers.get(name));
  }

  // removing a customer in the list
  public synchronized void removeConsumer(String name) {
    RealTimeConsumer help = (RealTimeConsumer) consumers.get(name);
    if (help != null) {
      help.delete();
      consumers.remove(name);
    }
  }

  public Enumeration getConsumers() {
    return(consumers.elements());
  }

  // general request to update the customers scenegraphs
  public void update() {
    Enumeration list=getConsumers();
    while (list.hasMoreElements()) {
      RealTimeConsumer c=(RealTimeConsumer) list.nextElement();
      c.update();
    }
  }

  // update a customers scenegraph
  public void update(String name) {
    RealTimeConsumer help = (RealTimeConsumer) consumers.get(name);
    if (help != null) { 
      help.update();
    }
  }


  public synchronized void clear() {
    // The key enumeration is fetched again after each removal, because removeConsumer changes the
    // table. Each consumer gets delete().
    for (Enumeration list=consumers.keys(); list.hasMoreElements(); ) {
      String help= (String) list.nextElement();
      removeConsumer(help);
      list=consumers.keys();
    }
    consumers.clear();
  }

  public void close() {
    // Clearing runner before notifying lets a waiting worker see the change and exit.
    this.runner=null;
    synchronized(msgs) {
      msgs.notify();
    }
  }
}
