package matrix.deck;

import matrix.vrml.Field;

/**
 * Takes the real-time messages whose tag equals its name; RealTimeHandler delivers them.
 */
public interface RealTimeConsumer {
  String getName();
  /**
   * Throws ConsumerException when it does not take the tag or the field type.
   */
  void handleMessage(String tag, Field data) throws ConsumerException;
  // resend the current state
  void update();
  // called when the consumer is removed
  void delete();
}
