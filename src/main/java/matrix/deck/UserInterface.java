package matrix.deck;

/**
 * The client's display: login and run views, choice tables, users, status and messages.
 */
public interface UserInterface {
  // switch to login view or run view
  void showLoginView();
  void showRunView();

  // tables for the choices
  void setAvatars(String[] names, String[] urls, String[] profiles);
  void setGestures(String[] names);

  // show the current users
  void setUsers(String users[]);

  // show status text
  void setStatus(String info);

  // set the ghost button (up or down)
  void setGhostMode(boolean ghost);

  // show a message to the user
  void display(String title, String message);

  // listener
  void addUserInterfaceListener(UserInterfaceListener listener);
  void removeUserInterfaceListener(UserInterfaceListener listener);
}
