/*
 * Base for messages that give a type code and write or read themselves over streams.
 */
package matrix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Message {
  public abstract int getType();
  public abstract void write(OutputStream out) throws IOException;
  public abstract void read(InputStream in) throws IOException;
}
