/*
 * Login card with a name field and a Connect button in a right-hand block, a logo and greeting
 * filling the left, and a status line across the bottom. Frontend reads and writes the protected
 * Username, Connect and Status controls directly. Colors are copied from the parent only once, at
 * construction, so later changes to the parent do not reach this panel or its button.
 */
package matrix.chat;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;

import matrix.deck.BorderPanel;

public class LoginPanel extends BorderPanel {
	private static final long serialVersionUID = 1L;

	protected TextField Username=null;
  protected Button Connect=null;
	protected Label Status=null;
	protected Canvas Show=null;

  protected GridBagLayout inputlayout;
  protected BorderPanel inputpan;

  public LoginPanel(Container parent) {
    super(4);

    setOuterMargin(0);

    Color bg=parent.getBackground();
    setBackground(bg);
    Color fg=parent.getForeground();
    setForeground(fg);
		// Outer grid: the logo panel covers cells (0,0) to (1,1), the input block sits at column 2
		// across rows 0 and 1, and the status panel takes row 2.
		GridBagLayout mainLayout=new GridBagLayout();
		setLayout(mainLayout);

    inputpan=new BorderPanel(2);
    inputlayout=new GridBagLayout();
    inputpan.setLayout(inputlayout);

    // Inside the input block, the label at (0,0) and the field at (1,0) share spare width equally
    // with weight 100 each. The label's left inset is 4 instead of 2.
    Label userNameLabel=new Label("User Name",Label.LEFT);
    inputlayout.setConstraints(
      userNameLabel,
      makeGridCons(0,0,1,1,100,0,
                   GridBagConstraints.HORIZONTAL,
                   GridBagConstraints.CENTER,2,4,2,2,0,0));
    inputpan.add(userNameLabel);

    Username=new TextField("",15);
    inputlayout.setConstraints(Username,
                               makeGridCons(1,0,1,1,100,0,
                                            GridBagConstraints.HORIZONTAL,
                                            GridBagConstraints.CENTER,2,2,
                                            2,2,0,0));
    inputpan.add(Username);

    // The button sits under the field at (1,1), leaving cell (0,1) empty.
    Connect=new Button("Connect");
    inputlayout.setConstraints(Connect,
                               makeGridCons(1,1,1,1,100,0,
                                            GridBagConstraints.HORIZONTAL,
                                            GridBagConstraints.CENTER,2,2,
                                            2,2,0,0));
    Connect.setBackground(bg);
    Connect.setForeground(fg);
    inputpan.add(Connect);

		// A weightx of 0 keeps the block at its preferred width and gives spare width to the logo.
		// Anchor EAST and VERTICAL fill pin it to the right edge across its two rows.
		mainLayout.setConstraints(inputpan,
      makeGridCons(2,0,1,2,0,100,
                   GridBagConstraints.VERTICAL,
                   GridBagConstraints.EAST,0,0,0,0,0,0));
    add(inputpan);

		BorderPanel pan=new BorderPanel(5);
		pan.setInnerMargin(2);
    pan.setLayout(new GridLayout(1,0,0,0));
		Status=new Label("Enter a username, select an avatar and press CONNECT !",Label.CENTER);
    Status.setFont(new Font("Helvetica", Font.BOLD, 12));
		pan.add(Status);
		// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the status line runs to the end
		// of row 2, under both the logo and the input block.
		mainLayout.setConstraints(pan,
      makeGridCons(0,2,0,2,100,100,
                   GridBagConstraints.HORIZONTAL,
                   GridBagConstraints.CENTER,0,0,0,0,0,0));
    add(pan);

		pan=new BorderPanel(2);
		// Fills its 2 by 2 area in both directions.
		mainLayout.setConstraints(pan,
      makeGridCons(0,0,2,2,100,100,
                   GridBagConstraints.BOTH,
                   GridBagConstraints.CENTER,0,0,0,0,0,0));
    add(pan);

    // Three labels are stacked in rows 0 to 2 of one column. With all weights zero, GridBagLayout
    // centres the group in the panel.
    GridBagLayout logo = new GridBagLayout();
    pan.setLayout(logo);

    Label label = new Label("MATRIX",Label.CENTER);
    label.setFont(new Font("Helvetica", Font.BOLD, 30));
    logo.setConstraints(label,
                        makeGridCons(0,0,1,1,0,0,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.CENTER,0,0,0,0,0,0));
    pan.add(label);

    label = new Label("Welcome to the Matrix System !",Label.CENTER);
    logo.setConstraints(label,
                        makeGridCons(0,1,1,1,0,0,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.CENTER,0,0,0,0,0,0));
    pan.add(label);
    label = new Label("Enter a username and press Connect");
    logo.setConstraints(label,
                        makeGridCons(0,2,1,1,0,0,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.CENTER,0,0,0,0,0,0));
    pan.add(label);
  }

  /**
   * Builds a constraint in argument order: cell (x,y), span dx by dy, weights wx and wy, fill,
   * anchor, insets top, left, bottom and right, then internal padding px and py. Each call returns
   * a fresh object.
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
