package matrix.deck;

/**
 * Receives the control messages that Backend reads from the session server, on Backend's reader
 * thread.
 */
public interface NetworkListener {
  /**
   * Runs on Backend's reader thread, so a slow handler delays every later message.
   */
  void handleMSG(String from, String line);
  void handleOBJADD(String name, String url);
  void handleOBJDEL(String name);
  void handleERROR(String from, String line);
  void handleWHOIS(String[] users);
  void handleROOM(String name, String url);
  void handleLOGOUT();
}
