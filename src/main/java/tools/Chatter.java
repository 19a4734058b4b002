package tools;

/**
 * This 'BotConsumer' generates CHAT messages.
 * It can be used as an idling user to check the chat-capabilities.
 *
 * format : tools.Chatter <name> <send_interval_in_ms> <message>
 *
 */
public class Chatter implements BotConsumer, Runnable {

  // Name, message and thread of this consumer
  private String name;
  private String message;
  private Thread runner;

  // the parent for sending updates (init)
  private matrix.deck.Network postOffice;

  // interval
  private long pause;

  // Init from Bot
  public void setData(matrix.deck.Network net, String args[]) throws matrix.deck.ConsumerException {
    postOffice = net;
    // Exactly three tokens are required, so the message cannot contain spaces. The tokenizer
    // splits on single spaces.
    if (args.length != 3)
      throw new matrix.deck.ConsumerException("args error");

    name = args[0];

    try {
      pause = Long.valueOf(args[1]).longValue();
    } catch (NumberFormatException e) {
      throw new matrix.deck.ConsumerException("interval not a number");
    }

    message = args[2];

    System.out.println("Chatter "+name+" with interval "+pause+" and msg \""+message+"\" init");
  }

  // Inherited from RealTimeConsumer
  public String getName() {
    return name;
  }

  /**
   * Chatter never registers itself with addConsumer, so this is not expected to be called.
   */
  public synchronized void handleMessage(String name, matrix.vrml.Field oldval) throws matrix.deck.ConsumerException {
    return;		// never receives RealTimeMessages
  }

  public void update() {
    return;
  }

  // Interface for Bot (see BotConsumer)
  public void start() {
    // The thread is named after the consumer and runs while runner still refers to it.
    runner = new Thread(this, name);
    runner.start();
    System.out.println("Chatter "+name+" started");
  }

  /**
   * Clearing runner ends the loop after the current wait, which may take up to the full pause.
   */
  public synchronized void stop() {
    runner = null;
  }

  public void delete() {
  }

  // The thread
  public synchronized void run() {
    while (Thread.currentThread() == runner) {
      try {
	// A null target is passed for every chat message. A failed send is printed and the loop keeps
	// going.
	postOffice.sendChatMessage(null, message);
      } catch (Exception e) {
	System.out.println(name+" error sending chat\n\t"+e);
      }
      // A pause of zero means wait(0), which waits until notified. Since stop() never notifies,
      // the thread then sends only once.
      try { wait(pause); } catch (InterruptedException e) {}
    }
  }

}
