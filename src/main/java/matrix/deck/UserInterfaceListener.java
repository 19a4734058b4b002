package matrix.deck;

/**
 * Callbacks for each user action reported by a UserInterface.
 */
public interface UserInterfaceListener {
  void handleConnect(String name, String url, String avatar, String room);
  void handleChat(String text, String gesture);
  void handleGesture(String gesture);
  void handleGhost(boolean ghost);
  void handleDisconnect();
}
