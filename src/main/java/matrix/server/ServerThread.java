/*
 * Serves one client socket on its own thread, which the constructor starts at once. run first
 * calls login, a fixed handshake: greeting, LOGIN request, check by the daemon, ID assignment,
 * optional start-room choice and room entry. It then loops, handling control messages (objects,
 * text, user list, room change, logout) and relaying real-time messages to the current room. The
 * objects table records what this client added, so the finally block can delete those objects from
 * the room, announce the logout, leave the room and drop the client from daemon.Threads.
 */
package matrix.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import matrix.Connection;
import matrix.ControlMessage;
import matrix.Message;
import matrix.RealTimeMessage;

public class ServerThread extends Connection implements Runnable {
	protected MatrixD daemon;
	protected Room room;
	private Thread runner;
	/**
	 * Maps each object name this client added to the arg sent with its OBJADD; used to reject
	 * duplicates, to filter updateObject and to clean up on exit.
	 */
	private Hashtable objects;
	protected String name;
	protected int clientID;
	protected int port;
	protected InetAddress inet;
	private String startRoom;
	
	public ServerThread(MatrixD daemon, String startRoom, Socket connection) throws IOException {
		super(connection,10000);
		// Disables Nagle batching so small messages go out without delay.
		connection.setTcpNoDelay(true);
		objects = new Hashtable();
		this.daemon = daemon;
		this.startRoom = startRoom;
		runner = new Thread(this);
		runner.start();
	}

	public String getName() {
		return name;
	}
	
	public Room getRoom() {
		return room;
	}
	
	/**
	 * Returns true only after the client passed the check, received its ID and entered a room; on
	 * false, run closes the connection without entering the message loop.
	 */
	protected boolean login() {
		ControlMessage msg = new ControlMessage();
		try {
			// greeting
			msg.command = ControlMessage.MSG;
			msg.name = "MatrixD";
			msg.arg = "Hello please login to DeepMatrix V1.1 beta !";
			
			sendMessage(msg);
			// The same message object is reused, so the greeting text is cleared before sending
			// the LOGIN request.
			msg.name = "";
			msg.arg = "";
			// login request
			msg.command = ControlMessage.LOGIN;

			sendMessage(msg);
			// A reply that is not a ControlMessage throws ClassCastException, which the outer
			// catch turns into a false result.
			msg = (ControlMessage) getMessage();

			if (msg.command != ControlMessage.LOGIN || !daemon.Check(msg.name,msg.name)) {
				msg.command = ControlMessage.ERROR;
				msg.arg = "Login failed!";
				sendMessage(msg);				
				return false;
			}
			
			name = msg.name;
			runner.setName(name);
			// The returned ID is the key run later removes from daemon.Threads.
			clientID = daemon.addThread(this);
			inet = this.getInetAddress();
			
			// tell the client its ID
			msg.command = ControlMessage.MSG;
			msg.name = "MatrixD";
			msg.arg = clientID + "";
			sendMessage(msg);
			// Any reply other than ROOM keeps the start room given to the constructor.
			msg = (ControlMessage) getMessage();

			// client may ask for a different start room
			if (msg.command == ControlMessage.ROOM) {
				startRoom = msg.name;
			}
			
			try {
				room = daemon.enterRoom(this, startRoom);
				sendMessage(new ControlMessage(ControlMessage.ROOM, room.getName(), room.getWrl()));
			} catch (Exception e) {
				sendMessage(new ControlMessage(ControlMessage.ERROR, "MatrixD",  e.getMessage()));
				sendMessage(new ControlMessage(ControlMessage.LOGOUT, "", ""));
				daemon.log("start room " + startRoom + " not available, login break off", 1);
				return false;
			}
			
			room.update(this);

			msg.command = ControlMessage.MSG;
			msg.name = name;
			msg.arg = " logged in";
			room.postToAllBut(this, msg);
			String userList[] = room.Whois();
			// Joins the names with single spaces, e.g. ["ann","bob"] gives "ann bob"; the list is
			// sent to everyone in the room, this client included.
			StringBuffer sb = new StringBuffer(userList[0]);
			for (int i=1;i<userList.length;i++)
				sb.append(" " + userList[i]);
			room.postToAll(new ControlMessage(ControlMessage.WHOIS,"",sb.toString()));
			
			daemon.log("login from " + inet.getHostName() + " with ID " + clientID, 1);
			daemon.log("start in " + room.getName(), 2);
			return true;
		} catch (Exception e) {
			daemon.log("Login Error " + e, 1);
		}	
		return false;
	}

	public void run() {
		Message msg = null;
		if (!login()) {
			this.close();
			daemon.log("Login failed", 1);
			daemon.Threads.remove(new Integer(clientID));
			return;
		}
		try {
			// LOGOUT sets runner to null, which ends the loop after that iteration; an exception
			// from getMessage also leaves the loop and goes to finally.
			while (Thread.currentThread() == runner) {
				msg = getMessage();
				// control message
				if (msg.getType() == ControlMessage.TYPE) {
					ControlMessage cm = (ControlMessage)msg;

					// ERROR messages from the client are logged and echoed back to it unchanged.
					if (cm.command == ControlMessage.ERROR) {
						daemon.log(cm.toString(), 1);
						sendMessage(cm);
					} else {
						daemon.log(cm.toString(), 3);
						// add object
						if (cm.command == ControlMessage.OBJADD) {
							// Checks this client's own objects first, then the room through
							// addObject.
							if (objects.containsKey(cm.name)) {
								cm.command = ControlMessage.ERROR;
								cm.arg = "Object " + cm.name + " exists allready !";
								cm.name = "MatrixD";
								sendMessage(cm);
								continue;
							} 
							if (!room.addObject(this, cm.name, cm.arg)) {
								cm.command = ControlMessage.ERROR;
								cm.arg = "Object " + cm.name + " exists allready in room " + room.getName() + " !";
								cm.name = "MatrixD";
								sendMessage(cm);
								continue;
							} 
							// Recorded only after the room accepted it, so cleanup deletes only
							// objects that reached the room.
							objects.put(cm.name,cm.arg);
							daemon.log("adds " + cm.name + "(" + cm.arg + ")", 2);
							continue;
						} 
						// delete object
						if (cm.command == ControlMessage.OBJDEL) {
							room.deleteObject(this, cm.name);
							objects.remove( cm.name);
							daemon.log("deletes " + cm.name, 2);
							continue;
						} 
						// update object
						if (cm.command == ControlMessage.UPDATE) {
							// The name "world" selects a route update instead of a single object
							// update.
							if (cm.name.equals("world"))
								room.updateRoutes(this);
							else
								room.updateObject(cm.name);
							continue;
						} 
						// text message to one user or to "ALL"
						if (cm.command == ControlMessage.MSG) {
							String help = cm.name;
							// On input, name holds the target user or "ALL"; it is replaced by the
							// sender's name before forwarding, e.g. target "bob" reaches bob with
							// the sender's name.
							cm.name = name;
							if (help.equals("ALL")) {
								room.postToAllBut(this, cm);
								continue;
							} else {
								room.postTo(help, this, cm);
								continue;
							}
						} 
						// user list
						if (cm.command == ControlMessage.WHOIS) {
							String list[] = room.Whois();
							// Unlike the list sent at login, this reply goes to the requester only
							// and ends with a space, e.g. "ann bob ".
							StringBuffer l = new StringBuffer();
							for (int i=0;i<list.length;i++)
								l.append(list[i] + " ");
							cm.command = ControlMessage.WHOIS;
							cm.name = "";
							cm.arg = l.toString();
							sendMessage(cm);
							continue;
						}
						// room change
						if (cm.command == ControlMessage.ROOM) {
							String oldRoom = room.getName();
							// The old room is left first; if the new one cannot be entered, the
							// client re-enters the old one, and a failure there ends the loop
							// through the outer catch.
							daemon.leaveRoom(this, room);
							try {
								room = daemon.enterRoom(this, cm.name);
							} catch (Exception e) { 
								sendMessage(new ControlMessage(ControlMessage.ERROR, "MatrixD",  e.getMessage()));
								daemon.log("Error changing to " + cm.name + " : " + e.getMessage(), 1); 
								room = daemon.enterRoom(this, oldRoom);
							}
							sendMessage(new ControlMessage(ControlMessage.ROOM, room.getName(), room.getWrl()));
							room.update(this);
							String userList[] = room.Whois(); 
							StringBuffer sb = new StringBuffer(userList[0]);
							for (int i=1;i<userList.length;i++)
								sb.append(" " + userList[i]);
							room.postToAll(new ControlMessage(ControlMessage.WHOIS,"",sb.toString()));
							daemon.log("changes to room " + room.getName(), 2);
							continue;
						}
						// logout
						if (cm.command == ControlMessage.LOGOUT) {
							runner = null;
						} else {
							daemon.log("unknown control message " + cm, 1);
						}
					}
				}
				else 
				// real time message
				if (msg.getType() == RealTimeMessage.TYPE) {
					RealTimeMessage rm = (RealTimeMessage)msg;
					// With echo set, the sender also receives its own message.
					if (rm.echo)
						room.postToAll(rm);
					else
						room.postToAllBut(this, rm);
				} else {
					daemon.log("unknown message type " + msg, 1);
				}
			}
		} catch (Exception e) {
			daemon.log("Error " + e, 1);
		} finally {
			// Runs after logout and after any exception; one message object is reused for every
			// notice.
			ControlMessage cm = new ControlMessage();
			cm.command = ControlMessage.OBJDEL;
			cm.arg = "";
			if (room != null) {
				// Removes each object this client still owns from the room.
				Enumeration list = objects.keys();
				while (list.hasMoreElements()) {
					cm.name = (String)list.nextElement();
					room.deleteObject(this,cm.name);
					daemon.log("forgot " + cm.name + " !", 1);
				}
				cm.command = ControlMessage.MSG;
				cm.name = name;
				cm.arg = "logged out";
				room.postToAllBut(this, cm);
				try {
					daemon.leaveRoom(this, room);
				} catch (Exception e) {}
			}
			cm.command = ControlMessage.LOGOUT;
			cm.name = name;
			cm.arg = "";				
			try {
				sendMessage(cm);
			} catch (IOException e) {}

			this.close();
			daemon.log("logged out", 1);
			daemon.Threads.remove(new Integer(clientID));
		}
	}

	/**
	 * Sends an UPDATE only when the connection is alive and this client owns the named object.
	 */
	public void updateObject(String name) {
		if (this.isAlive() && objects.containsKey(name)) {
			try {
				sendMessage(new ControlMessage(ControlMessage.UPDATE,name,"") );
			} catch (IOException e) { 
				daemon.log("Error updating object " + name + " " + e, 1);
			}
		}
	}
}
