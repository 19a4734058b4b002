/*
 * Callbacks for user actions: connect with credentials, avatar URL and profile, chat, gesture,
 * ghost, disconnect.
 */
package matrix.deck;

public interface UserInterfaceListener {
  void handleConnect(String name, String passwd, String url, String profile);
  void handleChat(String line, String to);
  void handleGesture(String gesture);
  void handleGhost(boolean ghost);
  void handleDisconnect();
}
