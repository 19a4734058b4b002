package matrix.deck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import matrix.Message;

/**
 * helper class. manages a two-way connection and implements
 * some basic send / receive methods.
 */

public class Connection {
    /**
     * Sends queued realtime messages on its own thread so callers of sendMessage do not block on
     * the socket.
     */
    private class MessageBuffer implements Runnable {
	private Vector		buffer = new Vector(10,10);
	private Thread		runner = new Thread(this, "msgBuffer");
		       
	MessageBuffer() {
	    runner.start();
	}
		
	public void run() {
	    while (Thread.currentThread() == runner) {
		try {
		    if (!buffer.isEmpty()) {
			Message help = null;
			synchronized(buffer) {
			    help = (Message)buffer.firstElement();
			    buffer.removeElementAt(0);
			}
			// The write happens outside the buffer lock, so put() is not held up by a slow socket.
			sendRawMessage(help);
		    } else 
			synchronized(buffer) {
			    // Rechecked under the lock, so a put() or stop() just before is not missed.
			    if (buffer.isEmpty() && Thread.currentThread() == runner)
				buffer.wait();
			}
		} catch (InterruptedException ii) {
									
		} catch (Exception ex) {
		    System.out.println("msgBuffer Error "+ex);
		}
	    }
	}
		
	/**
	 * queues a realtime message, replacing a pending one with the same
	 * tag and data type.
	 */
	public void put(Message m) {
	    // Keeps at most one pending message per tag and data type: a newer one replaces the older,
	    // which loses its place and goes to the end. The casts require that only RealTimeMessage
	    // objects are queued here.
	    synchronized(buffer) {
		if (!buffer.isEmpty()) {
		    Enumeration	iter = buffer.elements();
		    RealTimeMessage help;
		    RealTimeMessage rt = (RealTimeMessage)m;
		    while (iter.hasMoreElements()) {
			help = (RealTimeMessage)iter.nextElement();
			if (help.tag.equals(rt.tag) && 
			    help.data.getType() == rt.data.getType()) {
			    buffer.removeElement(help);
			    break;
			}
		    }
		}
		buffer.addElement(m);
		buffer.notify();
	    }
	}
	/**
	 * Clearing runner and notifying wakes a waiting sender thread so it leaves its loop.
	 */
	public void stop() {
	    runner = null;
	    synchronized(buffer) {
		buffer.notify();
	    }
	}
    }
	

	
    /**
     * this socket go's the connection.
     */
    private Socket 	ConSocket = null;

    /**
     * input stream.
     */
    private DataInputStream		in;

    /**
     * output stream.
     */
    private DataOutputStream	out;

    /** 
     * true while the connection is open.
     */
    private boolean	alive = false;

    /**
     * the bufsize.
     */
    private int	buffer = 2048;

    /**
     * A new sender thread is created on each open and stopped on close.
     */
    private MessageBuffer	msgBuffer;

    /**
     * constructor.
     */
    public Connection() {
    }

    public Connection(int buffer) {
	this.buffer = buffer;
    }
	
    /**
     * open this connection.
     *
     * @param socks the socket to talk to.
     * @exception IOException on ioerrors.
     */
    public Connection(Socket socks) throws IOException {
	open(socks);
    }

    /**
     * open this connection.
     *
     * @param socks the socket to talk to.
     * @param buffer the buffer size.
     * @exception IOException on ioerrors.
     */
    public Connection(Socket socks, int buffer) throws IOException {
	this.buffer = buffer;
	open(socks);
    }

    /**
     * open this connection.
     *
     * @param host the host to contact.
     * @param port the port to contact.
     * @exception IOException on ioerrors.
     */
    public Connection(String host, int port) throws IOException {
	open(host, port);
    }

    /**
     * open this connection.
     *
     * @param host the host to contact.
     * @param port the port to contact.
     * @param buffer the buffer size.
     * @exception IOException on ioerrors.
     */
    public Connection(String host, int port, int buffer) throws IOException {
	this.buffer = buffer;
	open(host, port);
    }

    /**
     * open this socket.
     *
     * @param socket the socket to handle.
     */
    public void open(Socket socket) throws IOException {
	// Any previous socket and sender thread are shut down before the new socket is taken over.
	close();

	ConSocket = socket;
	in = new DataInputStream(new BufferedInputStream(ConSocket.getInputStream(), 
							 buffer));
	out = new DataOutputStream(new BufferedOutputStream(ConSocket.getOutputStream(), 
							    buffer));
	alive = true;
	msgBuffer = new MessageBuffer();
		
    }

    /**
     * open this connetion.
     *
     * @param host the host to contact.
     * @param port the port to contact.
     */
    public void open(String host, int port) throws IOException {
	open(new Socket(host, port));
    }

    /**
     * closes this connection.
     */
    public void close() {
	// Streams are touched only if a socket was opened; errors while closing are ignored.
	if (msgBuffer != null)
	    msgBuffer.stop();
	msgBuffer = null;
	alive = false;
	try {
	    if (ConSocket != null) {
		in.close();
		out.close();
		ConSocket.close();
	    }
	} catch (IOException ex) {
	    // errors on close are ignored
	}
				
	in = null;
	out = null;
	ConSocket = null;
    }

    /**
     * send a message. All the stuff is done inside here.
     *
     * @param m the message to send.
     * @exception IOException
     */
    protected void sendRawMessage(Message m) throws IOException  {
	// Locking out keeps the type int and body of one message together when the caller's thread and
	// the sender thread both write.
	synchronized(out) {
	    out.writeInt(m.getType());
	    m.write(out);
	    out.flush();
	}
    }

    /**
     * Control messages are written at once in the caller's thread and may throw; other types are
     * queued, may be replaced by a newer one, and errors only get printed.
     */
    public void sendMessage(Message m) throws IOException {
	if (m.getType() == ControlMessage.TYPE)
	    sendRawMessage(m);
	else
	    msgBuffer.put(m);
    }

    /**
     * read and interpret the incoming Message.
     *
     * @return the incoming command.
     * @exception IOException on ioerrors.
     */
    public Message getMessage() throws IOException {
	int		type;

	// Frame layout: an int type (1 control, 2 realtime) followed by the body. Any other type
	// throws UnknownMessageException.
	synchronized (in) {
	    type = in.readInt();

	    switch (type) {
	    case ControlMessage.TYPE:
		return new ControlMessage(in);
	    case RealTimeMessage.TYPE:
		return new RealTimeMessage(in);
	    default:
		throw new UnknownMessageException("unknown message type "+type);
	    }
	}
    }

    /**
     * we are alive / connected.
     *
     * @return true if alive.
     */
    public boolean isAlive() {
	return alive;
    }
	
    /**
     * Returns the address to which the socket is connected.
     */
    public InetAddress getInetAddress() {
	// Returns null (and getPort returns -1) when the connection is not open.
	if (isAlive())
	    return ConSocket.getInetAddress();
	return null;
    }

    public int getPort() {
	if (isAlive()) 
	    return ConSocket.getPort();
	return -1;
    }
}
