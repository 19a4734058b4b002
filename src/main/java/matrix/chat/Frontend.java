/*
 * Two-card panel that switches between the login screen and the running chat screen. It is the
 * only interface Chat uses to read input and show output. Actions from its child controls are
 * relabelled so that Chat sees them as coming from this panel, with a string naming the action.
 */
package matrix.chat;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Panel;
import java.util.StringTokenizer;

public class Frontend extends Panel {
	private static final long serialVersionUID = 1L;

	private LoginPanel login;
  private RunPanel run;
  private CardLayout cards;
  private Container parent;

  /**
   * Colors are copied from parent before the children are built, because each child copies them
   * from this panel. run is added first and login last, so cards.first shows the chat card and
   * cards.last the login card, which is what construction ends on.
   */
  public Frontend(Container parent) {
  	super();

    this.parent=parent;

    setBackground(parent.getBackground());
    setForeground(parent.getForeground());

    cards=new CardLayout();

    run=new RunPanel(this);
    add(run);

    login=new LoginPanel(this);
    add(login);

    setLayout(cards);
    cards.last(this);
  }

  public void showLogin() {
    login.Username.setText("");
    cards.last(this);
  }

  /**
   * The chat card is reset each time it is shown.
   */
  public void showRun() {
    run.Chatinput.setText("");
    run.Chatarea.setText("");
    run.UserList.delItems(0,run.UserList.countItems()-1);
    cards.first(this);
  }

  public String getLoginName() {
    return login.Username.getText();
  }

  public void setUsers(String[] names) {
    run.UserList.delItems(0,run.UserList.countItems()-1);
    for (int i=0;i<names.length;i++) {
      run.UserList.addItem(names[i]);
    }
  }

  /**
   * The selection applies to one line only: it is returned and then cleared.
   */
  public String getUser() {
    String sel=run.UserList.getSelectedItem();
    run.UserList.deselect(run.UserList.getSelectedIndex());
    return sel;
  }

  public String getChatInput() {
    String input=run.Chatinput.getText();
    run.Chatinput.setText("");
    return input;
  }

  /**
   * Returning false passes the rewritten event up to the container, where Chat.action reads its
   * arg.
   */
  public boolean action(Event e, Object what) {
    if (e.target==login.Connect) {
      e.target=this;
      e.arg="Connect";
      return false;
    } else if (e.target==run.Chatinput) {
      e.target=this;
      e.arg="Chat";
      return false;
    } else if (e.target==run.Disconnect) {
      e.target=this;
      e.arg="Disconnect";
      return false;
    } else {
      return super.action(e, what);
    }
  }

  public void display(String by,String li) {
    FontMetrics met=run.Chatarea.getFontMetrics(run.Chatarea.getFont());

    String out=by+" :";
    String help=out;
    StringTokenizer token=new StringTokenizer(li, " ");
    while(token.hasMoreTokens()) {
      String tok=token.nextToken();
      help=out+" "+tok;
      if (met.stringWidth(help)>run.Chatarea.size().width-20) {
        run.Chatarea.appendText(out+"\n");
        out="     ";
      }
      out=out+" "+tok;
    }
    run.Chatarea.appendText(out+"\n");

    // Keeps the transcript near 31000 characters by dropping the oldest 10000.
    if (run.Chatarea.getText().length()>31000) {
      run.Chatarea.replaceText("",0,10000);
    }
  }

  public void setStatus(String line) {
    login.Status.setText(line);
  }

}
