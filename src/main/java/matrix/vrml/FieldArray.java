/*
 * An ordered list of fields of any kind that is itself a field, so lists can nest. Its stream form
 * is an int count followed by each element written by FieldOutputStream.writeField, a type tag
 * then the payload, with null elements written as NOTHING; the stream constructor reads that form
 * back.
 */
package matrix.vrml;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class FieldArray extends Field {

    Vector data;

    public FieldArray()
    {
     data = new Vector();
    }
        
    public FieldArray(Field[] data)
    {
     this.data = new Vector(data.length); 
     for(int i=0; i<data.length; i++) this.data.addElement(data[i]);
    }

    public FieldArray(InputStream in) throws IOException {
      FieldInputStream fin = new FieldInputStream(in); 
      int size = fin.readInt();
      // A negative count is rejected before any element is read.
      if(size < 0) throw new IOException("Negative element count: " + size);
      data = new Vector();
      for(int i=0; i<size; i++) data.addElement(fin.readField());
    }

  public void write(DataOutputStream out) throws IOException {
    FieldOutputStream fout = new FieldOutputStream(out);
    fout.writeInt(data.size());
    for(int i=0; i<data.size(); i++) 
      fout.writeField((Field) data.elementAt(i));
  }

  public byte getType() {
    return FIELDARRAY;
  }

  public void set(Field data) throws InvalidFieldException
  {
    if(data.getType() != FIELDARRAY) 
      throw new InvalidFieldException("Data not FieldArray field");
	// Only the Vector is cloned, so both lists share the same element objects, while adding to one
	// no longer affects the other.
	this.data = (Vector) ((FieldArray)data).data.clone();
  }
  
  public void addField(Field what)
  {
    data.addElement(what);
  }

  public int size()
  {
   return data.size();
  }

  public Field fieldAt(int i)
  {
   return (Field) data.elementAt(i);
  }

  public Field[] copyInto()
  {
   Field[] fields = new Field[data.size()];
   data.copyInto(fields);
   return fields;
  } 
}
