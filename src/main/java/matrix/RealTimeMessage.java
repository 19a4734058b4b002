/*
 * Real-time update carrying a tag, an echo flag and one Field value, framed under type code 2. The
 * body order is tag, then echo, then field. Connection's send queue uses the tag plus the field's
 * type as the key under which a newer message replaces an unsent older one.
 */
package matrix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import matrix.vrml.Field;
import matrix.vrml.FieldInputStream;
import matrix.vrml.FieldOutputStream;

public class RealTimeMessage extends Message {
  public static final int TYPE=2;

  public String tag;
  public Field data;
  public boolean echo;

  /**
   * Echo defaults to true; write refuses the message until both tag and data are set.
   */
  public RealTimeMessage() {
    super();
    tag=null;
    data=null;
    echo=true;
  }

  public RealTimeMessage(String tag,Field data,boolean echo) {
    super();
    this.tag=tag;
    this.data=data;
    this.echo=echo;
  }

  public RealTimeMessage(InputStream in) throws IOException {
    super();
    read(in);
  }

  public int getType() {
    return TYPE;
  }

  /**
   * Reads in exactly the order write emits.
   */
  public synchronized void read(InputStream in) throws IOException {
    FieldInputStream fin=new FieldInputStream(in);
    tag=fin.readUTF();
    echo=fin.readBoolean();
    data=fin.readField();
  }

  public synchronized void write(OutputStream out) throws IOException {
    // Both checks run before any byte is written.
    if (data==null) {
      throw new IOException("No data in RTMessage");
    }

    if (tag==null) {
      throw new IOException("No tag in RTMessage");
    }

    FieldOutputStream fout=new FieldOutputStream(out);
    fout.writeUTF(tag);
    fout.writeBoolean(echo);
    fout.writeField(data);
  }

  public String toString() {
    return ""+tag+" "+echo+" "+data;
  }
}
