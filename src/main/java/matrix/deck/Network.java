/*
 * Defines the client's link to a server: connecting with name, password and room, disconnecting,
 * chat, adding, deleting and updating shared objects, room switching and user queries, plus
 * listener registration and a registry of real-time consumers looked up by tag, alongside sending
 * tagged field values with an echo flag.
 */
package matrix.deck;

import java.io.IOException;
import java.util.Enumeration;

import matrix.vrml.Field;

public interface Network {
  void connect(String host, int port, String name, String passwd, String room) throws IOException;
  void disconnect();
  boolean isConnected();
  void getStates() throws IOException;
  void sendChatMessage(String to, String line) throws IOException;
  void addSharedObject(String name, String url) throws IOException;
  void deleteSharedObject(String name) throws IOException;
  void update(String name) throws IOException;
  void switchRoom(String name) throws IOException;
  void whois() throws IOException;
  void addNetworkListener(NetworkListener listener);
  void removeNetworkListener(NetworkListener listener);

  // real-time //
  void addConsumer(RealTimeConsumer c);
  RealTimeConsumer getConsumer(String tag);
  void removeConsumer(String tag);
  Enumeration getConsumers();
  void clearConsumers();
  void sendRealTime(String tag, Field value, boolean echo) throws IOException;
}
