/*
 * Control message holding an int command code and two strings, framed under type code 1. The body
 * order is command, then name, then arg, and read and write must keep that same order.
 */
package matrix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ControlMessage extends Message {
	public static final int LOGIN=100;
	public static final int LOGOUT=150;
	public static final int OBJADD=200;
	public static final int OBJDEL=210;
	public static final int ROOM=400;
	public static final int UPDATE=600;
	public static final int MSG=700;
	public static final int WHOIS=800;
	public static final int ERROR=900;

	/**
	 * Code that Connection writes before the body and switches on when reading; it must differ
	 * from RealTimeMessage.TYPE, which is 2.
	 */
	public static final int TYPE=1;

  public int command;
	public String name;
	public String arg;

	public ControlMessage() {
		super();
	}

	public ControlMessage(int command,String name,String arg) {
		super();
    this.command=command;
		this.name=name;
		this.arg=arg;
	}

	/**
	 * The stream must be positioned just after the type code.
	 */
	public ControlMessage(InputStream in) throws IOException {
		super();
		read(in);
	}

	public int getType() {
		return TYPE;
	}

	public synchronized void read(InputStream in) throws IOException {
    // DataInputStream does no buffering of its own, so it reads only this body and leaves the
    // caller's stream at the next frame.
    DataInputStream din=new DataInputStream(in);
    command=din.readInt();
  	name=din.readUTF();
		arg=din.readUTF();
	}

	public synchronized void write(OutputStream out) throws IOException {
		// Checked before any byte is written, so a rejected message adds nothing to the stream;
		// writeUTF separately fails on strings over 65535 encoded bytes.
		if (name==null || arg==null) {
			throw new IOException("Data items are null");
		} else {
      DataOutputStream dout=new DataOutputStream(out);
			dout.writeInt(command);
    	dout.writeUTF(name);
			dout.writeUTF(arg);
		}
	}

	public String toString() {
		return ""+command+" "+name+" "+arg;
	}
}
