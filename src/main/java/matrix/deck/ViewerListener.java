package matrix.deck;

public interface ViewerListener {
  /**
   * Receives the loaded URL together with the resulting shared object.
   */
  void onWorldLoaded(String url, SharedObject world);
  void onObjectLoaded(String url, SharedObject object);
}
