package tools;

/**
 * This 'BotConsumer' has a sample-loop that checks the latency as a function
 * of RealTimeMessage size.
 *
 * By letting a server return the received message it is possible to check the
 * latency dependent on the size.
 *
 * format : tools.Echo <name> <number_of_samples> <start_size> <step_size> <stop_size>
 * Data that is displayed is :  <delay in ms> <packet-size in bytes> <unsuccesful>
 *
 */
public class Echo implements BotConsumer, Runnable {

  // Name and thread of this consumer
  private String name;
  private Thread runner;

  // the parent for sending updates (init)
  private matrix.deck.Network postOffice;

  // samples per size
  private long samples;

  // Size
  private long sum = 0;
  private long loss = 0;
  private long start, step, stop;

  // Mark and flip
  private long mark;
  private boolean next = true;

  // Init from Bot
  public void setData(matrix.deck.Network net, String args[]) throws matrix.deck.ConsumerException {
    postOffice = net;
    if (args.length != 5)
      throw new matrix.deck.ConsumerException("args error");

    name = args[0];

    try {
      // The second argument is the number of samples per size step.
      samples = Long.valueOf(args[1]).longValue();
    } catch (NumberFormatException e) {
      throw new matrix.deck.ConsumerException("sample size not a number");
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

    System.out.println("Echo "+name+" with sample "+samples+" and size "+start+","+step+","+stop+" init");
  }

  // Inherited from RealTimeConsumer
  public String getName() {
    return name;
  }

  public synchronized void handleMessage(String name, matrix.vrml.Field oldval) throws matrix.deck.ConsumerException {
    // Every echo is expected under this consumer's own name.
    if (!name.equals(this.name)) throw new matrix.deck.ConsumerException(this.name+" matches not "+name);
    // Adds the round trip since the last send. With mark at 1000 and the echo at 1042, sum grows
    // by 42.
    sum += System.currentTimeMillis() - mark;
    // Marks this sample as answered, so the loop does not count it as a loss.
    next = true;
    notify();
  }

  public void update() {
    return;
  }

  // Interface for Bot (see BotConsumer)
  public void start() {
    postOffice.addConsumer(this);
    // Registers before the thread starts so that no echo arrives without a consumer to take it.
    runner = new Thread(this, name);
    runner.start();
    System.out.println("Echo "+name+" started");
  }

  /**
   * notify wakes the sampling thread from wait(1000); run() then sees runner cleared and ends
   * without sending more or disconnecting.
   */
  public synchronized void stop() {
    runner = null;
    notify();
    postOffice.removeConsumer(this.name);
  }

  public void delete() {
  }

  // The thread
  public synchronized void run() {
    // Clears any flag left from a previous run.
    next = false;
    int i = 0;
    System.out.println("Median delay for last "+samples+" messages\n\r ms\tsize");
    // The stop size is exclusive. With start=100, step=50 and stop=200, the sizes sampled are 100
    // and 150.
    while (start < stop) {
      // Builds an SFImage whose width equals the size, with start bytes of zero data. The long is
      // cast to int.
      matrix.vrml.SFImage data = new matrix.vrml.SFImage((int)start, 1, 1, new byte[(int)start]);
      while (i < samples) {
	if (Thread.currentThread() != runner) return;
	// Mark
	mark = System.currentTimeMillis();
	try {
	  // Sent with the reliable flag set to true, unlike Send.
	  postOffice.sendRealTime(name, data, true);
	} catch (Exception e) {
	  System.out.println(name+" error sending rtm\n\t"+e);
	}
	// Wait for the echo, at most a second
	try { wait(1000); } catch (InterruptedException e) {}
	i++;
	// Count a loss when no echo arrived
	if (next)
	  next = false;
	else
	  loss++;
      }
      i = 0;
      // This prints the mean of the round trips that were answered, then the size and the loss
      // count.
      System.out.println(((double)sum/(samples-loss))+"\t"+start+"\t"+loss);
      Runtime.getRuntime().gc();
      sum = 0;
      loss = 0;
      start += step;
    }
    // Disconnects the shared network once the range is done (not after stop), which affects every
    // other consumer as well.
    postOffice.disconnect();
  }

}
