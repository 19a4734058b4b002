package matrix.deck;

public interface ViewerListener {
  /**
   * Receives the loaded name together with the resulting shared object.
   */
  void onWorldLoaded(String name, SharedObject world);
  void onObjectLoaded(String name, SharedObject object);
}
