package tools;

/**
 * This RealTimeConsumer reports RealTime messages to stdout
 * when verbose.
 *
 * One or more of these can be created by Bot for objects
 * listed by Crowd-messages. No fancy handling yet.
 *
 */
public class ObjectListener implements matrix.deck.RealTimeConsumer {

  // Name of this consumer
  private String name;

  // Verbose or short
  private boolean verbose = false;

  // Init from Bot
  public ObjectListener(String nam, boolean verb) {
    name = nam;
    verbose = verb;
  }

  // Inherited from RealTimeConsumer
  public String getName() {
    return name;
  }

  /**
   * A message for any other name is rejected with an exception.
   */
  public void handleMessage(String name, matrix.vrml.Field oldval) throws matrix.deck.ConsumerException {

    if (!name.equals(this.name)) throw new matrix.deck.ConsumerException(this.name+" matches not "+name);

    // Bot creates these listeners with verbose set to false, so nothing is printed there.
    if (verbose)
      System.out.println("RT for "+name);
  }

  public void update() {
    return;
  }

  public void delete() {
  }

}
