/*
 * Stand-in for the SIP signaling server (the maker's own server, which can't be had here). It
 * speaks no SIP: it listens on the TCP port named by "port" in its properties file, and a request
 * there is a method line (INVITE, UPDATE or BYE) followed by the service profile, ended by byte 26.
 */
package hr.fer.tel.nims.dsa.server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class SignalingManager implements Runnable {
  private String configFile;
  private SignalingEventListener listener;
  private ServerSocket server;

  public SignalingManager(String configFile, SignalingEventListener listener) {
    this.configFile = configFile;
    this.listener = listener;
  }

  public void startSignalingManager() {
    Properties props = new Properties();
    try {
      InputStream in = new FileInputStream(configFile);
      props.load(in);
      in.close();
      int port = Integer.parseInt(props.getProperty("port", "5060").trim());
      server = new ServerSocket(port);
      System.out.println("SignalingManager listening on port " + port);
      Thread t = new Thread(this, "SignalingManager");
      t.setDaemon(true);
      t.start();
    } catch (Exception e) {
      System.err.println("SignalingManager not started (" + configFile + "): " + e);
    }
  }

  public void run() {
    while (true) {
      try {
        handle(server.accept());
      } catch (IOException e) {
        System.err.println("SignalingManager: " + e);
        return;
      }
    }
  }

  private void handle(Socket socket) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
    StringBuffer request = new StringBuffer();
    int c;
    while ((c = in.read()) != 26 && c != -1)
      request.append((char) c);
    String client = socket.getInetAddress().getHostAddress();
    socket.close();
    String text = request.toString().trim();
    int end = text.indexOf('\n');
    String method = (end < 0 ? text : text.substring(0, end)).trim();
    String profile = end < 0 ? "" : text.substring(end + 1).trim();
    System.out.println("SignalingManager: " + method + " from " + client);
    if (method.equals("INVITE"))
      listener.handleSessionEstablishedEvent(profile, client);
    else if (method.equals("UPDATE"))
      listener.handleSessionUpdatedEvent(profile, client);
    else if (method.equals("BYE"))
      listener.handleSessionTerminatedEvent(client);
    else
      System.err.println("SignalingManager: unknown method " + method);
  }

  /** Sends the client a re-INVITE with the new session description; here it is printed. */
  public void changeInServiceRequirements(String clientId, String sdp) {
    System.out.println("SignalingManager: re-INVITE to " + clientId + "\n" + sdp);
  }
}
