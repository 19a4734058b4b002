/*
 * Loads worlds, adds and removes named shared objects, registers listeners, and brackets batched
 * changes with beginUpdate and endUpdate.
 */
package matrix.deck;

public interface Viewer {
  void loadWorld(String name, String url);
  void addSharedObject(String name, String url);
  void removeSharedObject(String name);
  void addViewerListener(ViewerListener listener);
  void removeViewerListener(ViewerListener listener);
  void beginUpdate();
  void endUpdate();
}
