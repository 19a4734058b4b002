package matrix.deck;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import matrix.Message;
import matrix.vrml.Field;
import matrix.vrml.FieldInputStream;
import matrix.vrml.FieldOutputStream;

/**
 * Wire layout is the UTF tag, the echo flag, then the field. read and write must keep this order.
 */
public class RealTimeMessage extends Message {
  public static final int TYPE=2;

  public String tag=null;
  public Field data=null;
  /**
   * echo stays true unless set or read from a stream.
   */
  public boolean echo=true;

  public RealTimeMessage() {
    super();
  }

  // create a new msg with the given data
  public RealTimeMessage(String tag, Field data, boolean echo) {
    super();
    this.tag=tag;
    this.data=data;
    this.echo=echo;
  }

  // create a msg read from the given input stream
  public RealTimeMessage(InputStream in) throws IOException {
    super();
    read(in);
  }
  
  public int getType() {
    return(TYPE);
  }

  // read a message from an input stream
  public synchronized void read(InputStream in) throws IOException {
    FieldInputStream fin= new FieldInputStream(in);

    tag=fin.readUTF();
    echo=fin.readBoolean();
    data=fin.readField();
  }

  // write a message to an output stream
  public synchronized void write(OutputStream out) throws IOException {
    // Both checks run before anything is written, so a rejected message writes nothing to the
    // stream.
    if (data==null)
      throw new IOException("No data in RTMessage");
    if (tag==null)
      throw new IOException("No tag in RTMessage");

    FieldOutputStream fout=new FieldOutputStream(out);
    fout.writeUTF(tag);
    fout.writeBoolean(echo);
    fout.writeField(data);
  }

  // some debug info
  public String toString() {
    return(tag+" "+echo+" "+data);
  }
}
