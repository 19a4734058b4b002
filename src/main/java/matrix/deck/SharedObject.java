/*
 * Something that carries a name which can be read and changed.
 */
package matrix.deck;

public interface SharedObject {
  void setName(String n);
  String getName();
}
