package tools;

import java.io.IOException;

/**
 * This BotConsumer adds itself as shared object with the URL
 * specified by the parameters. It rotates around an invisible
 * origin.
 *
 * format : tools.RotBot <name> <url> <send_interval_in_ms>
 *
 */
public class RotBot implements BotConsumer, Runnable {

  // Name, url and thread of this consumer
  private String name;
  private String url;
  private volatile Thread runner;

  // the parent for sending updates (init)
  private matrix.deck.Network postOffice;

  // interval
  private long pause;

  // Init from Bot
  public void setData(matrix.deck.Network net, String args[]) throws matrix.deck.ConsumerException {
    postOffice = net;
    if (args.length != 3)
      throw new matrix.deck.ConsumerException("args error");

    name = args[0];
    url = args[1];

    try {
      pause = Long.valueOf(args[2]).longValue();
    } catch (NumberFormatException e) {
      throw new matrix.deck.ConsumerException("interval not a number");
    }

    System.out.println("RotBot as "+name+" with URL "+url+" and interval "+pause+" init");
  }

  // Inherited from RealTimeConsumer
  public String getName() {
    return name;
  }

  public void handleMessage(String name, matrix.vrml.Field oldval) throws matrix.deck.ConsumerException {
    if (!name.equals(this.name)) throw new matrix.deck.ConsumerException(this.name+" matches not "+name);
    // Receives only own messages
    System.out.print(this.name+".");
  }

  public void update() {
    return;
  }

  // Interface for Bot (see BotConsumer)
  public void start() {
    // Addition
    try {
      // The shared object must exist before updates are sent. If adding it fails, start returns
      // without a thread or consumer, and stop() still tries to remove both.
      postOffice.addSharedObject(name, url);
    } catch (IOException e) {
      System.err.println(name+" error adding me "+e);
      return;
    }
    postOffice.addConsumer(this);
    // Thread
    runner = new Thread(this, name);
    runner.start();
    System.out.println("RotBot "+name+" started");
  }

  public void stop() {
    // Clearing runner ends the loop at most one pause later. Removal and deletion run right away
    // and do not wait for the thread.
    runner = null;
    postOffice.removeConsumer(this.name);
    // Deletion
    try {
      postOffice.deleteSharedObject(name);
    } catch (IOException e) {
      System.err.println(name+" error deleting me "+e);
    }
  }

  public void delete() {
  }

  // The thread
  public void run() {
    // The height stays fixed at y=2, and only x and z move around a circle of radius 5.
    float pos[] = { 0.0f, 2.0f, 0.0f };	// y=2
    float radius = 5.0f;
    float phi = 0.0f;	// angle in radians

    while (Thread.currentThread() == runner) {
      // Calc next point
      pos[0] = (float)(radius * Math.cos(phi));
      pos[2] = (float)(radius * Math.sin(phi));
      // Each step adds pi/20, which gives 40 updates per full circle, so with a 100 ms pause one
      // lap takes 4 seconds.
      phi += Math.PI/20;
      // Send update
      try {
	// Always best effort
	postOffice.sendRealTime(name, new matrix.vrml.SFVec3f(pos), false);
	// Sleeps inside the try, so a failed send skips the pause and retries at once.
	Thread.sleep(pause);
      } catch (Exception e) {
	System.out.println(name+" error sending rtm\n\t"+e);
      }
    }
  }

}
