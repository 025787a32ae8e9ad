/*
 * Draws a module pin as a grouped figure holding a 10 by 10 circle or square, chosen by the pin's
 * shape. The name text is kept outside the group, and FigModule adds it separately.
 * getPinNameFigure refreshes that text from the pin on every call. getAnchorPoint gives the
 * shape's centre, which connection segments use as their endpoint.
 */
package gef;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigCircle;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

import pins.Pin;

public class FigPin extends FigGroup
{
	//the size of a GraphPin Fig
	public static final int PIN_WIDTH = 10;
	
	public static final int PIN_HEIGHT = 10;
	
	private static Color	   _textColor	= new Color( 0, 0, 0 );
	
	private static Font	   _font		= new Font( "helvetica", Font.PLAIN, 10 );
		
	private GraphPin graphPin;
	
	private Fig pinFigure;
	
	private FigText pinNameFigure;
	
	public FigPin(GraphPin newGraphPin)
	  {
	    graphPin = newGraphPin;
	    if (newGraphPin.getShape() == Pin.Shape.CIRCLE) {
	      pinFigure = new FigCircle(0, 0, PIN_WIDTH, PIN_HEIGHT, false) {
	        // Circle filled with the fill color and outlined with the line color
				public void paint(Graphics g) {
					// The fill is painted before the outline so the border stays drawn on top.
					g.setColor(getFillColor());
					g.fillOval(getX(), getY(), getWidth(), getHeight());
					g.setColor(getLineColor());
					g.drawOval(getX(), getY(), getWidth(), getHeight());
				}
	      };
	    } else {
	      pinFigure = new FigRect(0, 0, PIN_WIDTH, PIN_HEIGHT, false);
	    }
	    pinNameFigure = new FigText(0, 0, 0, 0, _textColor, _font);
	    pinNameFigure.setLineWidth(0);
	    pinNameFigure.setLeftMargin(5);
	    pinNameFigure.setRightMargin(5);
	    pinNameFigure.setText(newGraphPin.getName());
	    // Justification follows the pin's side, matching FigModule, which puts left names inside
	    // the left edge and right names against the right edge.
	    if (newGraphPin.getSide() == Pin.Side.LEFT) {
	      pinNameFigure.setJustification(0);
	    } else {
	      pinNameFigure.setJustification(1);
	    }
	    addFig(pinFigure);
	  }
	
	public FigText getPinNameFigure()
	{
		pinNameFigure.setText(graphPin.getName());
	    return pinNameFigure;
	}
	
	public GraphPin getGraphPin()
	{
	    return graphPin;
	}
	
	public Point getAnchorPoint()
	{
		Point anchorPoint = pinFigure.getLocation();
	    // Half the pin size is added to the shape's top-left corner, so a pin at (40, 60) anchors
	    // at (45, 65).
	    anchorPoint.x += PIN_WIDTH/2;
	    anchorPoint.y += PIN_HEIGHT/2;
	    return anchorPoint;
	}
	
	public void setColor(Color color)
	{
		pinFigure.setFillColor(color);
	}
	
}
