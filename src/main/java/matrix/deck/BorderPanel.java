package matrix.deck;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A Panel with a border and variable margins.
 */

public class BorderPanel extends Panel {
    private static final long serialVersionUID = 1L;
    /** constant for the style : NONE */
    static public final int NONE = 0;
    /** constant for the style : PLAIN (default) */
    static public final int PLAIN = 1;
    /** constant for the style : ETCHED_IN */
    static public final int ETCHED_IN = 2;
    /** constant for the style : ETCHED_OUT */
    static public final int ETCHED_OUT = 3;
    /** constant for the style : RAISED */
    static public final int RAISED = 4;
    /** constant for the style : LOWERED */
    static public final int LOWERED = 5;

    /** the style to use */
    protected int	style = PLAIN;
    /** the size inbetween the border and the inner compoents. */
    int	innerMargin = 3;
    /** the size outside of the border. */
    int	outerMargin = 3;

    /**
     * constructs a new BorderPanelo
     *
     */
    public BorderPanel() {
    }
    
    /**
     * constructs a new BorderPanel
     *
     * @param style the style.
     */
    public BorderPanel(int style) {
	this.style = style;
    }
	
    /** 
     * returns the style of the border. 
     *
     * @returns the style
     */
    public int getStyle() {
	return style;
    }
	
    /**
     * sets the style.
     *
     * @param style the new style.
     */
    public void setStyle(int style) {
	this.style = style;
	repaint();
    }
		
    /**
     * gets the size of the margin between the border and the internal comoponents.
     *
     * @return the margin-size
     */
    public int getInnerMargin() {
	return innerMargin;
    }

    /**
     * sets the margin betwen the border and the internal components.
     *
     * @param margin the new marin
     */
    public void setInnerMargin(int margin) {
	innerMargin = margin;
	repaint();
    }
    
    /** 
     * gets the outermargin. If no border is drawn the edges are just a bit away from the client
     * area.
     */
    public int getOuterMargin() {
	return outerMargin;
    }
    
    /**
     * sets the outermargin.
     *
     * @param margin the new margin
     */
    public void setOuterMargin(int margin) {
	outerMargin = margin;
	repaint();
    }
	
    /** 
     * returns the insets which includes the inner-margin the outer-margin
     * and the borders.
     *
     * @return the insets object.
     */
    public Insets getInsets() {
	int			ww;
	// Border line width per style: NONE 0, PLAIN 1, every other style 2. With defaults and
	// ETCHED_IN: 2 + 3 + 3 = 8 pixels on each side.
	if (style == NONE) {
	    ww = 0;
	} else if (style == PLAIN) {
	    ww = 1;
	} else {
	    ww = 2;
	}
	ww += innerMargin;
	ww += outerMargin;
	return new Insets(ww,ww,ww,ww);
    }
	
    /**
     * old-style alias for getInsets().
     */
    public Insets insets() {
	// Older AWT code may call insets(); delegating keeps both answers equal for subclasses.
	return getInsets();
    }
	
    /**
     * paints the border as style says.
     */
    public void paint(Graphics g) {
	// An unknown style value falls through to the plain outline.
	if (style == NONE) 
	    drawNone();
	else if (style == ETCHED_IN)
	    drawEtched(g, darkerColor(), brighterColor());
	else if (style == ETCHED_OUT)
	    drawEtched(g, brighterColor(), darkerColor());
	else if (style == RAISED)
	    draw3d(g, brighterColor(), darkerColor());
	else if (style == LOWERED)
	    draw3d(g, darkerColor(), brighterColor());
	else
	    drawPlain(g);
    }
	
    /**
     * draws nothing.
     */
    protected void drawNone() {
    }
	
    /** draws a plain rectangle outline in the current color.
     */
    protected void drawPlain(Graphics g) {
	// drawRect covers width+1 pixels, hence the -1. Width 100, margin 3: a rect 93 wide spans x
	// 3..96, leaving pixels 97..99 as the 3 pixel right margin.
	Dimension		size = size();
	g.drawRect(outerMargin, outerMargin, 
		   size.width - 2*outerMargin - 1, 
		   size.height- 2*outerMargin - 1);
    }
	
    /** 
     * renders a etched border. 
     *
     * @param g the graphics context
     * @param upperLeftColor the upper left color.
     * @param lowerRightColor the lower right color.
     */
    protected void drawEtched(Graphics g, Color upperLeftColor, Color lowerRightColor) {
	Dimension		size = size();

	// Two one-pixel rectangles offset by one; the second colour overdraws the first where they
	// meet, giving the 2 pixel width getInsets assumes.
	g.setColor(upperLeftColor);
	g.drawRect(outerMargin, outerMargin, 
		   size.width - 2*outerMargin - 2, 
		   size.height- 2*outerMargin - 2);
	g.setColor(lowerRightColor);
	g.drawRect(outerMargin+1, outerMargin+1, 
		   size.width - 2*outerMargin - 2,
		   size.height- 2*outerMargin - 2);
    }
	
    /** 
     * draws a 3d raised or lowered border.
     *
     * @param g the graphics context.
     * @param upperLeftColor the upper left color.
     * @param lowerRightColor the lower right color.
     */
    protected void draw3d(Graphics g, Color upperLeftColor, Color lowerRightColor) {
	// i = 0 draws the outer outline, i = 1 the one just inside it: 2 pixels per side, matching
	// getInsets.
	for (int i=0; i < 2; i++) {
	    Dimension size = size();
	    int minx, miny, maxx, maxy;
	    minx = i+outerMargin;
	    miny = i+outerMargin;
	    maxx = size.width - i - outerMargin - 1;
	    maxy = size.height - i - outerMargin - 1;
				
	    // Top and left are drawn first, so the top-right and bottom-left corner pixels end up in
	    // the lower-right colour.
	    g.setColor(upperLeftColor);
	    g.drawLine(minx, miny, maxx, miny);
	    g.drawLine(minx, miny, minx, maxy);
	    g.setColor(lowerRightColor);
	    g.drawLine(maxx, miny, maxx, maxy);
	    g.drawLine(minx, maxy, maxx, maxy);
	}
    }

    /** computes the brighter color. */
    protected Color brighterColor() {
	// Derived from the background so the border follows setBackground without a separate colour
	// setting.
	return getBackground().brighter();
    }

    /** computes the darker color. */
    protected Color darkerColor() {
	return getBackground().darker();
    }
}
