package matrix.deck;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import matrix.Message;

public class ControlMessage extends Message {
	
	/**
	 * Command codes travel as a plain int in the body. TYPE (1) is the frame type Connection
	 * writes before the body.
	 */
	public static final int LOGIN = 100;
	public static final int LOGOUT = 150;
	public static final int OBJADD = 200;
	public static final int OBJDEL = 210;
	public static final int ROOM = 400;
	public static final int UPDATE = 600;
	public static final int MSG = 700;
	public static final int WHOIS = 800;
	public static final int ERROR = 900;

	public static final int TYPE = 1;

	/**
	 * the command id.
	 */

    public int	command;

	/**
	 * the name of the sender.
	 */

    public String	name;

	/**
	 * argument.
	 */

    public String	arg;

	/**
	 * constructor.
	 */

    public ControlMessage() {
	}

	/**
	 * constructor.
	 *
	 * @param command the command
	 * @param name the name of the sender.
	 * @param arg the argument.
	 */

    public ControlMessage(int command, String name, String arg) {
	this.command = command;
	this.name = name;
	this.arg = arg;
	}

	/**
	 * constructor.
	 *
	 * @param in the stream to read from.
	 * @exception IOException on ioerrors.
	 */

    public ControlMessage(InputStream in) throws IOException {
	read(in);
	}
	
    public int getType() {
	return TYPE;
	}

	/**
	 * read the data from the *in put. no header information is processed.
	 *
	 * @param in the stream to read from.
	 * @exception IOException on ioerrors.
	 */
    public synchronized void read(InputStream in) throws IOException {
	// Body layout: int command, then name and arg as modified UTF-8 strings, each with a 2 byte
	// length prefix. This matches write().
	DataInputStream	din = new DataInputStream(in);

	command = din.readInt();
	name = din.readUTF();
	arg = din.readUTF();
	}


	/**
	 * writes the date direct to the provided stream without
	 * any header information.
	 *
	 * @param out the stream to write to.
	 * @exception IOException on ioerrors or if name or arg is null.
	 */

    public synchronized void write(OutputStream out) throws IOException {
	// writeUTF cannot encode null, so null fields are refused; use "" for an empty value. writeUTF
	// also rejects strings over 65535 encoded bytes.
	if (name != null && arg != null) {
	    DataOutputStream	dout = new DataOutputStream(out);
		dout.writeInt(this.command);
		dout.writeUTF(this.name);
		dout.writeUTF(this.arg);
	    } else
		throw new IOException("Data items are null");
	}

    public String toString() {
	return new StringBuffer().append(this.command).append(" ").append(this.name).append(" ").append(this.arg).toString();
	}
}
