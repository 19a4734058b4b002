/*
 * Lays out the in-session controls with AWT on a 15-column grid: a read-only chat log, chat input
 * and Disconnect button on the left, and a user list, gesture choice and Ghost mode button on the
 * right. The constructor copies the parent container's colours onto the panel and every component;
 * it attaches no listeners and adds no list or choice items.
 */
package matrix.deck;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;

// the panel shown during run when Viewer shows the scene

public class RunPanel extends BorderPanel {
  private static final long serialVersionUID = 1L;
	protected TextArea Chatarea=null;
  protected TextField Chatinput=null;
  protected List UserList=null;
  protected Button Disconnect=null;
  protected Button Ghost=null;
  protected Choice Gesture=null;

  protected GridBagLayout mainLayout;

  // arguments are a Container from where to pick the color scheme
  public RunPanel(Container parent) {
    super(RAISED);

    Color bg=parent.getBackground();
    setBackground(bg);
    Color fg=parent.getForeground();
    setForeground(fg);
    setOuterMargin(0);
    setInnerMargin(1);

    mainLayout = new GridBagLayout();
    setLayout(mainLayout);

    // chat area
    Chatarea=new TextArea("",0,20);
    // A TextArea with 0 rows lets the layout set the height. Chat covers columns 0 to 9 over rows
    // 0 to 10 and takes all extra height.
    mainLayout.setConstraints(Chatarea,
			      makeGridCons(0,0,10,11,100,100,GridBagConstraints.BOTH,GridBagConstraints.CENTER,0,0,1,1,0,0));
    Chatarea.setForeground(fg);
    Chatarea.setBackground(bg);
    add(Chatarea);
    // Read-only, so the log changes only through code.
    Chatarea.setEditable(false);

    // user input
    Chatinput=new TextField("",20);
    // Row 11 under the log, spanning the same ten columns; weighty 0 keeps it at one line of
    // height.
    mainLayout.setConstraints(Chatinput,
			      makeGridCons(0,11,10,1,0,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,1,0,1,1,0,0));
    Chatinput.setForeground(fg);
    Chatinput.setBackground(bg);
    add(Chatinput);

    // user list
    UserList=new List(5,false);
    // Columns 10 to 14 beside the log; weightx 20 against the log's 100 splits extra width 100 to
    // 20, e.g. 120 extra pixels give 100 to the chat side and 20 to the list.
    mainLayout.setConstraints(UserList,
			      makeGridCons(10,0,5,11,20,100,GridBagConstraints.BOTH,GridBagConstraints.CENTER,0,1,1,0,0,0));
    UserList.setForeground(fg);
    UserList.setBackground(bg);
    add(UserList);

    // disconnect button
    Disconnect=new Button("Disconnect");
    mainLayout.setConstraints(Disconnect,
			      makeGridCons(0,12,10,1,100,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,1,0,0,1,0,0));
    Disconnect.setForeground(fg);
    Disconnect.setBackground(bg);
    add(Disconnect);

    // gesture choice
    Gesture=new Choice();
    // The gesture choice sits in row 11 beside the chat input, and Ghost sits in row 12 beside
    // Disconnect, both under the user list.
    mainLayout.setConstraints(Gesture,
			      makeGridCons(10,11,5,1,20,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,1,1,1,0,0,0));
    Gesture.setForeground(fg);
    Gesture.setBackground(bg);
    add(Gesture);

    // ghost button
    Ghost=new Button("Ghost mode");
    mainLayout.setConstraints(Ghost,
			      makeGridCons(10,12,5,1,20,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,1,1,0,0,0,0));
    Ghost.setForeground(fg);
    Ghost.setBackground(bg);
    add(Ghost);
  }

  // create a GridBagConstraints object
public GridBagConstraints makeGridCons(int x, int y, int dx, int dy, int wx, int wy, int fill, int anch, int it, int il, int ib, int ir, int px, int py) {
  // Same argument order as LoginPanel.makeGridCons; the two copies are independent, so changing
  // one does not affect the other.
  GridBagConstraints cons=new GridBagConstraints();
  cons.weightx=wx;
  cons.weighty=wy;
  cons.gridx=x;
  cons.gridy=y;
  cons.gridwidth=dx;
  cons.gridheight=dy;
  cons.fill=fill;
  cons.anchor=anch;
  cons.insets=new Insets(it,il,ib,ir);
  cons.ipadx=px;
  cons.ipady=py;
  return(cons);
}
}
