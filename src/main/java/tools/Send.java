package tools;

/**
 * This 'BotConsumer' can be used to generate load of SFImage RealTimeMessages.
 * It determines the link-capacity. See also Echo.java.
 *
 * This test uses unReliable communication.
 *
 */
public class Send implements BotConsumer, Runnable {

  // Name and thread of this consumer
  private String name;
  private volatile Thread runner;

  // the parent for sending updates (init)
  private matrix.deck.Network postOffice;

  // samples per size
  private long samples;

  // Size
  private long start, step, stop;

  // Mark
  private long mark;

  // Init from Bot
  public void setData(matrix.deck.Network net, String args[]) throws matrix.deck.ConsumerException {
    postOffice = net;
    if (args.length != 5)
      throw new matrix.deck.ConsumerException("args error");

    name = args[0];

    try {
      // This value is the number of messages sent per size step.
      samples = Long.valueOf(args[1]).longValue();
    } catch (NumberFormatException e) {
      throw new matrix.deck.ConsumerException("interval not a number");
    }
    try {
      start = Long.valueOf(args[2]).longValue();
    } catch (NumberFormatException e) {
      throw new matrix.deck.ConsumerException("start not a number");
    }
    try {
      step = Long.valueOf(args[3]).longValue();
    } catch (NumberFormatException e) {
      throw new matrix.deck.ConsumerException("step not a number");
    }
    try {
      stop = Long.valueOf(args[4]).longValue();
    } catch (NumberFormatException e) {
      throw new matrix.deck.ConsumerException("stop not a number");
    }

    System.out.println("Send "+name+" with sample "+samples+" and size "+start+","+step+","+stop+" init");
  }

  // Inherited from RealTimeConsumer
  public String getName() {
    return name;
  }

  public void handleMessage(String name, matrix.vrml.Field oldval) throws matrix.deck.ConsumerException {
    // Accepts only its own name. Received messages are otherwise ignored.
    if (!name.equals(this.name)) throw new matrix.deck.ConsumerException(this.name+" matches not "+name);
  }

  public void update() {
    return;
  }

  // Interface for Bot (see BotConsumer)
  public void start() {
    postOffice.addConsumer(this);
    runner = new Thread(this, name);
    runner.start();
    System.out.println("Send "+name+" started");
  }

  public void stop() {
    runner = null;
    postOffice.removeConsumer(this.name);
  }

  public void delete() {
  }

  // The thread
  public void run() {
    int i = 0;
    System.out.println("Median for last "+samples+" messages\n\r ms \t size");
    // The stop size is exclusive, and each size becomes the SFImage width cast to int.
    while (start < stop) {
      matrix.vrml.SFImage data = new matrix.vrml.SFImage((int)start, 1, 1, new byte[(int)start]);
      // Mark
      mark = System.currentTimeMillis();
      for (i = 0 ; i < samples ; i++) {
	if (Thread.currentThread() != runner) return;
	try {
	  postOffice.sendRealTime(name, data, false);
	} catch (Exception e) {
	  System.out.println(name+" error sending rtm\n\t"+e);
	  // Any send failure ends the whole process, including the other consumers.
	  System.exit(1);
	}
      }
      mark = System.currentTimeMillis() - mark;
      // Prints the average milliseconds per message for this size. For example, 100 messages sent
      // in 250 ms print 2.5.
      System.out.println(((double)mark/samples)+"\t"+start);
      start += step;
      // Waits one second between sizes so each batch starts on a quiet link.
      try { Thread.sleep(1000); } catch (InterruptedException e) {}
    }
    // Disconnects the shared network after the last size. After stop() the loop returns before
    // its next send, so it neither sends nor disconnects.
    postOffice.disconnect();
  }

}
