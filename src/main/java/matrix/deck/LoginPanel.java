/*
 * Builds the startup login form with AWT: labelled inputs for user name, avatar, avatar URL and
 * profile with a Connect button, a status line beneath, and a text panel of intro lines. The
 * constructor does all layout once, copying the parent's colours and placing every component
 * through makeGridCons. The text fields start empty, the choices hold no items, and no listeners
 * are attached here.
 */
package matrix.deck;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;

// the logo panel to show at client startup

public class LoginPanel extends BorderPanel {
  private static final long serialVersionUID = 1L;
	protected TextField Username=null;
  protected TextField Url=null;
  protected Choice Avatar=null;
  protected Choice Profile=null;
  protected Button Connect=null;
  
  protected Label Status=null;
  protected Canvas Show=null;

  protected GridBagLayout inputlayout;
  protected BorderPanel inputpan;
  protected BorderPanel textpan;
  protected BorderPanel statuspan;
  private Container parent;
  
  // arguments are a Container from where to pick the color scheme,
  // an optional list of intro lines
  public LoginPanel(Container parent, String[] lines) {
    super(RAISED);
		this.parent = parent;
    setOuterMargin(0);

    // Colours are read once here, so later changes to the parent's colours do not reach this panel
    // or its controls.
    Color bg=parent.getBackground();
    setBackground(bg);
    Color fg=parent.getForeground();
    setForeground(fg);

    GridBagLayout mainLayout = new GridBagLayout();
    setLayout(mainLayout);

    // Input grid: labels sit in column 0 rows 0 to 3 and controls in column 1 rows 0 to 4, so
    // Connect sits alone in row 4 below the Profile choice.
    inputpan=new BorderPanel(ETCHED_IN);
    inputlayout=new GridBagLayout();
    inputpan.setLayout(inputlayout);
    Label l=new Label("User Name", Label.LEFT);
    // Column 0 holds the labels in rows 0 to 3; insets are top 2, left 4, bottom 2, right 2.
    inputlayout.setConstraints(l,
			       makeGridCons(0,0,1,1,100,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,2,4,2,2,0,0));
    inputpan.add(l);
    l=new Label("Avatar", Label.LEFT);
    inputlayout.setConstraints(l,
			       makeGridCons(0,1,1,1,100,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,2,4,2,2,0,0));
    inputpan.add(l);
    l=new Label("Avatar URL", Label.LEFT);
    inputlayout.setConstraints(l,
			       makeGridCons(0,2,1,1,100,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,2,4,2,2,0,0));
    inputpan.add(l);
    l=new Label("Profile", Label.LEFT);
    inputlayout.setConstraints(l,
			       makeGridCons(0,3,1,1,100,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,2,4,2,2,0,0));
    inputpan.add(l);

    // Controls use left inset 2 against the labels' 4, and with weightx 100 in both columns extra
    // width is split evenly between labels and controls.
    Username=new TextField("",15);
    inputlayout.setConstraints(Username,
			       makeGridCons(1,0,1,1,100,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,2,2,2,2,0,0));
    inputpan.add(Username);
    Avatar=new Choice();
    inputlayout.setConstraints(Avatar,
			       makeGridCons(1,1,1,1,100,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,2,2,2,2,0,0));
    // Only the choices and the button get the colours explicitly; the text fields keep their
    // defaults.
    Avatar.setBackground(bg);
    Avatar.setForeground(fg);
    inputpan.add(Avatar);
    Url=new TextField("",15);
    inputlayout.setConstraints(Url,
			       makeGridCons(1,2,1,1,100,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,2,2,2,2,0,0));
    inputpan.add(Url);
    Profile=new Choice();
    inputlayout.setConstraints(Profile,
			       makeGridCons(1,3,1,1,100,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,2,2,2,2,0,0));
    Profile.setBackground(bg);
    Profile.setForeground(fg);
    inputpan.add(Profile);
    Connect=new Button("Connect");
    inputlayout.setConstraints(Connect,
			       makeGridCons(1,4,1,1,100,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,2,2,2,2,0,0));
    Connect.setBackground(bg);
    Connect.setForeground(fg);
    inputpan.add(Connect);

    // At column 2 over rows 0 and 1, weightx 0 keeps the input panel at its preferred width so the
    // text panel takes the extra width, while VERTICAL fill stretches it to the height of those
    // rows.
    mainLayout.setConstraints(inputpan,
			      makeGridCons(2,0,1,2,0,100,
					   GridBagConstraints.VERTICAL,
					   GridBagConstraints.EAST,
					   0,0,0,0,0,0));
    add(inputpan);

    statuspan=new BorderPanel(LOWERED);
    statuspan.setInnerMargin(2);
    statuspan.setLayout(new GridLayout(1,0,0,0));
    Status=new Label("Enter a username, select an avatar and press CONNECT !", Label.CENTER);
    Status.setFont(new Font("Helvetica",Font.BOLD,12));
    statuspan.add(Status);
    // gridwidth 0 is GridBagConstraints.REMAINDER, so the status bar spans from column 0 to the
    // end of row 2, under both the text and input panels.
    mainLayout.setConstraints(statuspan,
			      makeGridCons(0,2,0,2,100,100,
					   GridBagConstraints.HORIZONTAL,
					   GridBagConstraints.CENTER,
					   0,0,0,0,0,0));
    add(statuspan);

    textpan=new BorderPanel(ETCHED_IN);
    mainLayout.setConstraints(textpan,
			      makeGridCons(0,0,2,2,100,100,
					   GridBagConstraints.BOTH,
					   GridBagConstraints.CENTER,
					   0,0,0,0,0,0));
    add(textpan);

    GridBagLayout logo=new GridBagLayout();
    textpan.setLayout(logo);
    
    // A null array shows a built-in three-line greeting, while an empty array leaves the text
    // panel blank because labels are only added when lines.length is above 0.
    if (lines==null) {
      Label t=new Label("DeepMatrix Beta", Label.CENTER);
      t.setFont(new Font("Helvetica",Font.BOLD,30));
      // Every weight here is 0, so the label grid keeps its preferred size and GridBagLayout
      // centres it within the text panel.
      logo.setConstraints(t,
			  makeGridCons(0,0,1,1,0,0,
				       GridBagConstraints.HORIZONTAL,
				       GridBagConstraints.CENTER,
				       0,0,0,0,0,0));
      textpan.add(t);
      t=new Label("Welcome to the DeepMatrix System !", Label.CENTER);
      logo.setConstraints(t,
			  makeGridCons(0,1,1,1,0,0,
				       GridBagConstraints.HORIZONTAL,
				       GridBagConstraints.CENTER,
				       0,0,0,0,0,0));
      textpan.add(t);
      t=new Label("Enter a username, select an Avatar, then press Connect");
      logo.setConstraints(t,
			  makeGridCons(0,2,1,1,0,0,
				       GridBagConstraints.HORIZONTAL,
				       GridBagConstraints.CENTER,
				       0,0,0,0,0,0));
      textpan.add(t);
    } else {
      if (lines.length>0) {
	// The first line becomes a bold 30-point title in row 0 and line i goes to row i in the
	// default font, e.g. three lines fill rows 0, 1 and 2.
	Label t=new Label(lines[0], Label.CENTER);
	t.setFont(new Font("Helvetica",Font.BOLD,30));
	logo.setConstraints(t,
			    makeGridCons(0,0,1,1,0,0,
					 GridBagConstraints.HORIZONTAL,
					 GridBagConstraints.CENTER,
					 0,0,0,0,0,0));
	textpan.add(t);
	for (int i=1; i<lines.length; i++) {
	  t=new Label(lines[i], Label.CENTER);
	  logo.setConstraints(t,
			      makeGridCons(0,i,1,1,0,0,
					   GridBagConstraints.HORIZONTAL,
					   GridBagConstraints.CENTER,
					   0,0,0,0,0,0));
	  textpan.add(t);
	}
      }
    }
  }

  // create a GridBagConstraints object
public GridBagConstraints makeGridCons(int x, int y, int dx, int dy, int wx, int wy, int fill, int anch, int it, int il, int ib, int ir, int px, int py) {
  // Arguments map in order to grid cell x and y, span dx and dy, weights wx and wy, fill and
  // anchor constants, insets top, left, bottom and right, and internal padding px and py; the int
  // weights widen to the double fields.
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
