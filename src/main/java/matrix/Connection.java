/*
 * Carries typed messages over one TCP socket, where each frame is an int type code followed by the
 * message's own body. Control messages are written at once on the caller's thread. Other messages
 * go through an inner queue drained by a background thread, which keeps at most one pending
 * message per tag and field type, so a newer value replaces an older unsent one. Reading is
 * pull-based through getMessage, which picks the message class from the type code. open() must run
 * before sending or reading, and reopening first closes the previous socket and queue.
 */
package matrix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class Connection {
	private Socket ConSocket;
	private DataInputStream in;
	private DataOutputStream out;
	/**
	 * Written by the queue thread when a send fails and read by callers, so volatile makes that
	 * change visible across threads.
	 */
	private volatile boolean alive;
	/**
	 * Size in bytes of each buffered stream, 2048 unless a constructor supplies it; it is only
	 * read in open(), so a change affects the next open.
	 */
	private int buffer;
	/**
	 * Null while closed; a new queue and thread are created on each open().
	 */
	private MessageBuffer msgBuffer;

	/**
	 * Send queue owned by one Connection and serviced by its own thread, which passes messages to
	 * sendRawMessage in queue order; a replacing message goes to the back, not into the old one's
	 * slot.
	 */
	private class MessageBuffer implements Runnable {
    private Vector buffer;
    /**
     * The only thread allowed to run the loop; stop() clears it.
     */
    private Thread runner;

		MessageBuffer() {
			super();
      buffer = new Vector(10,10);
      // The thread starts in the constructor, so the queue is live as soon as it exists.
      runner = new Thread(this,"msgBuffer");
      runner.start();
    }

		public void run() {
			// The loop ends only when runner no longer names this thread; interrupts are caught
			// and ignored, so they never end it.
			while (Thread.currentThread()==runner) {
          try {
            // Emptiness is checked outside the lock and checked again with runner under it before
            // wait(), so a put() or stop() slipping in between is not missed.
            if (!buffer.isEmpty()) {
              Message msg;

              synchronized(buffer) {
                msg=(Message)buffer.firstElement();
    						buffer.removeElementAt(0);
              }
              // Written outside the buffer lock, so put() is not blocked during a network write.
              sendRawMessage(msg);
            } else {
              synchronized(buffer) {
                if (buffer.isEmpty() && Thread.currentThread()==runner) buffer.wait();
              }
            }
          } catch (InterruptedException e) {
          } catch (Exception e) {
            // A failed write leaves the link dead: isAlive() turns false and sendMessage refuses
            // further real-time messages.
            alive=false;
            System.out.println("msgBuffer Error "+e);
          }
        }
      }

		/**
		 * Under the buffer lock, drops the first queued message with the same tag and the same
		 * field type, appends msg and wakes the sender. Example: with A/t1 and B/t1 queued,
		 * putting a new A/t1 leaves B/t1 followed by the new A/t1, while A/t2 would simply be
		 * added.
		 */
		public void put(Message msg) {
			synchronized(buffer) {
        boolean found=false;

/*
  removes an old real time message with same tag and field type
*/
        if (!buffer.isEmpty()) {
          Enumeration list=buffer.elements();
          RealTimeMessage help;
          RealTimeMessage rt=(RealTimeMessage)msg;
          // Stopping at the first match is enough because every put leaves at most one message per
          // tag and type.
          while (list.hasMoreElements() && !found) {
            help=(RealTimeMessage)list.nextElement();
            if (help.tag.equals(rt.tag) && help.data.getType()==rt.data.getType()) {
              found=true;
              buffer.removeElement(help);
            }
          }
        }
    		buffer.addElement(msg);
        buffer.notify();
    	}
  	}

		/**
		 * Clears runner before notifying, so a run() blocked in wait() wakes, fails the runner
		 * check and exits; messages still queued when the loop exits are not sent.
		 */
		public void stop() {
			runner=null;
      synchronized(buffer) {
        buffer.notify();
      }
		}
	}

	/**
	 * Unopened connection; open() must be called before any send or read.
	 */
	public Connection() {
		super();
    alive=false;
    buffer=2048;
	}

	public Connection(int buffer) {
		super();
    this.buffer=buffer;
    alive=false;
	}

	/**
	 * Wraps an already connected socket and starts its send queue.
	 */
	public Connection(Socket socks) throws IOException {
		super();
    buffer=2048;
    open(socks);
	}

	public Connection(Socket socks,int buffer) throws IOException {
		super();
    this.buffer=buffer;
    open(socks);
	}

	public Connection(String host,int port) throws IOException {
		super();
    buffer=2048;
    open(host, port);
	}

	public Connection(String host,int port,int buffer) throws IOException {
		super();
    this.buffer=buffer;
    open(host, port);
	}

	/**
	 * Closes any previous socket and queue first, so one Connection can be reused; alive becomes
	 * true only after both streams exist.
	 */
	public void open(Socket socks) throws IOException {
    close();

  	ConSocket = socks;
  	in = new DataInputStream(new BufferedInputStream(ConSocket.getInputStream(),buffer));
  	out= new DataOutputStream(new BufferedOutputStream(ConSocket.getOutputStream(),buffer));
    alive=true;
    msgBuffer=new MessageBuffer();
	}

	public void open(String host, int port) throws IOException {
    open(new Socket(host, port));
	}

	/**
	 * Stops the queue thread, then closes both streams and the socket; I/O errors during closing
	 * are swallowed. When never opened, ConSocket is null and only the fields are reset.
	 */
	public void close() {
    if (msgBuffer!=null) {
      msgBuffer.stop();
    }
    msgBuffer=null;

    alive=false;
    try {
      if (ConSocket!=null) {
    	  in.close();
    	  out.close();
        ConSocket.close();
      }
    } catch (IOException ignore) {}

    in=null;
    out=null;
    ConSocket=null;
	}

  /**
   * The frame is the type code, then the body, then a flush so it leaves the buffer at once.
   * Locking on out keeps a control message from the caller's thread and a queued message from the
   * sender thread from interleaving their bytes.
   */
  protected void sendRawMessage(Message msg) throws IOException{
    synchronized(out) {
      out.writeInt(msg.getType());
      msg.write(out);
      out.flush();
    }
  }

	public void sendMessage(Message msg) throws IOException {
    // Control messages bypass the queue and its replacement rule, so they are never merged or
    // dropped, and the caller gets any write error directly.
    if (msg.getType()==ControlMessage.TYPE) {
      sendRawMessage(msg);
    } else {
      if (!alive) throw new IOException("connection closed");
	  	msgBuffer.put(msg);
    }
	}

	/**
	 * Blocks until a type code arrives; locking on in keeps one reader from taking another's code
	 * and body apart. Code 1 builds a ControlMessage, code 2 a RealTimeMessage, and any other
	 * value throws UnknownMessageException.
	 */
	public Message getMessage() throws IOException {
  	Message msg=null;
  	int type;
    synchronized(in) {
    	type=in.readInt();
    	switch (type) {
    		case ControlMessage.TYPE:	msg=new ControlMessage(in);
    									break;
        case RealTimeMessage.TYPE: msg=new RealTimeMessage(in);
                  break;
    		default:throw new UnknownMessageException("unknown message type "+type);
    	}
    }
		return msg;
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * Returns null, and getPort returns -1, whenever alive is false, including after a failed
	 * queued send while the socket is still set.
	 */
	public InetAddress getInetAddress() {
		if (isAlive()) {
			return ConSocket.getInetAddress();
		} else {
			return null;
		}
	}

	public int getPort() {
		if (isAlive()) {
			return ConSocket.getPort();
		} else {
			return -1;
		}
	}
}
