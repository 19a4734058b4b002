/*
 * Chat card with a read-only transcript above an input line on the left, and a user list above a
 * Disconnect button on the right. Frontend reads and fills these protected controls directly and
 * routes their actions.
 */
package matrix.chat;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;

import matrix.deck.BorderPanel;

public class RunPanel extends BorderPanel {
	private static final long serialVersionUID = 1L;

	protected TextArea Chatarea=null;
  protected TextField Chatinput=null;
	protected List UserList=null;
	protected Button Disconnect=null;
  protected GridBagLayout mainLayout;

  public RunPanel(Container parent) {
    super(4);

    Color bg=parent.getBackground();
    setBackground(bg);
    Color fg=parent.getForeground();
    setForeground(fg);

    setOuterMargin(0);
		setInnerMargin(1);

    // Grid of 15 columns by 12 rows: columns 0 to 9 hold the transcript and input, columns 10 to
    // 14 the list and button, and row 11 holds the bottom controls.
    mainLayout=new GridBagLayout();
    setLayout(mainLayout);

		// Zero rows and 20 columns; the layout supplies the real height.
		Chatarea=new TextArea("",0,20);
		// Weight 100 against the list's 20 splits spare width 5 to 1 in favour of the transcript.
		mainLayout.setConstraints(Chatarea,
      makeGridCons(0,0,10,11,100,100,
                   GridBagConstraints.BOTH,
                   GridBagConstraints.CENTER,0,0,1,1,0, 0));
		Chatarea.setForeground(fg);
		Chatarea.setBackground(bg);
    add(Chatarea);
		// Read-only, so text arrives only through Frontend.display.
		Chatarea.setEditable(false);

		Chatinput=new TextField("",20);
		// weighty 0 keeps the input line at one row's height.
		mainLayout.setConstraints(Chatinput,
      makeGridCons(0,11,10,1,0,0,GridBagConstraints.HORIZONTAL,
                   GridBagConstraints.CENTER,1,0,1,1,0, 0));
    Chatinput.setForeground(fg);
		Chatinput.setBackground(bg);
    add(Chatinput);

		// Five visible rows with single selection, so getUser yields at most one name.
		UserList=new List(5,false);
		mainLayout.setConstraints(UserList,
      makeGridCons(10,0,5, 11,20,100,GridBagConstraints.BOTH,
                   GridBagConstraints.CENTER,0,1,1,0,0,0));
		UserList.setForeground(fg);
		UserList.setBackground(bg);
    add(UserList);

		Disconnect=new Button("Disconnect");
		mainLayout.setConstraints(Disconnect,
      makeGridCons(10,11,5, 1,20,0,GridBagConstraints.HORIZONTAL,
                   GridBagConstraints.CENTER,1,1,1,0,0,0));
		Disconnect.setForeground(fg);
		Disconnect.setBackground(bg);
		add(Disconnect);
  }

  /**
   * Same argument order as LoginPanel.makeGridCons.
   */
  public GridBagConstraints makeGridCons(int x,int y,int dx,int dy,
                                         int wx,int wy,int fill,int anch,
                                         int it,int il,int ib,int ir,
                                         int px,int py) {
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
    return cons;
  }
}
