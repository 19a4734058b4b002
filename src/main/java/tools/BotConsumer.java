package tools;

/**
 * A BotConsumer reacts to RealTime messages, the load can be generated
 * in a separate thread. Bot uses this interface to start these
 * BotConsumers
 *
 * example format of resource file:
 *
 * #comment (leading '#' only)
 * MOO.CollisionBot chicken
 */

public interface BotConsumer extends matrix.deck.RealTimeConsumer {

  /**
   * This method initialises the BotConsumer before all consumers in
   * the resourcefile are started in a block. The BotConsumer should
   * start somewhat later using start().
   */
  public void setData(matrix.deck.Network net, String[] line) throws matrix.deck.ConsumerException;

  /* Besides the methods from RealTimeConsumer the
     BotConsumer should implement these methods as well : */

  /**
   * This method StARTS the BotConsumer.
   */
  public void start();

  /**
   * This method STOPS the BotConsumer.
   */
  public void stop();

}
