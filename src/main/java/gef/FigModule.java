package gef;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.List;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.FigRRect;
import org.tigris.gef.presentation.FigText;

import pins.Pin;

public class FigModule extends FigNode {
	// The Y axis offset of the top pin.
	private static final int TOP_SPACING = 10;
	
	// The vertical spacing between the pins on each side of the square that 
	// represents a module.
	private static final int BOTTOM_SPACING = 20;
	
	// Horizontal offset of the left pins from the square.
	private static final int PIN_SPACING =10;
	
	//The spacing between node text
	private static final int TEXT_SPACING = 8;
	
	public static final int MINIMUM_MODULE_WIDTH = 50;
	
	//Font to name the module.
	private static Font MODULE_NAME_FONT = new Font("helvetica", Font.PLAIN, 12);
	
	//Color to name the module.
	private static Color MODULE_NAME_COLOR = new Color(50, 50 , 250);
	
	private static String LEFT_JUSTIFICATION = "Left";
	
	/**
	 * Shared by all modules. It must be set before the first constructor call, which uses it to
	 * select the new figure.
	 */
	private static SimulatorController simulatorController = null;
	
	//reference to my GraphModule object.
	private GraphModule graphModule = null;
	
	private FigRRect graphFigure = null;
	
	private FigText moduleNameFigure = null;
	
	private int numLeftPins;
	private int numRightPins; 
	
	public FigModule(GraphModule gModule, String moduleName, int x, int y)
	{
		graphModule = gModule;
		
	    setX(x);
	    setY(y);
	    setOwner(graphModule);
	    setResizable(false);
	    // Starts at 50 px wide and 30 px high. adjustDimensions later grows it.
	    graphFigure = new FigRRect(x, y, MINIMUM_MODULE_WIDTH, TOP_SPACING + BOTTOM_SPACING);
	    graphFigure.setResizable(false);
	    addFig(graphFigure);
	    resetFigPinData();
	    moduleNameFigure = new FigText(x + TEXT_SPACING, y, 0, 0, MODULE_NAME_COLOR, MODULE_NAME_FONT);
	    moduleNameFigure.setText(moduleName);
	    moduleNameFigure.setLineWidth(0);
	    moduleNameFigure.setJustificationByName(LEFT_JUSTIFICATION);
	    
	    addFig(moduleNameFigure);
	    simulatorController.getEditor().getSelectionManager().select(this);
	}
	
	public void resetFigPinData() {
		numLeftPins = 0;
	    numRightPins = 0;
	}
	
	public SimulatorController getSimulatorController() {
		return simulatorController;
	}
	
	public static void setSimulatorController(SimulatorController simulController) {
		simulatorController = simulController;
	}
	
	public GraphModule getGraphModule()
	{
	    return graphModule;
	}
	
	public void addFigPin(FigPin figPin)
	{
		placeFigPin(figPin);
	    addFig(figPin);
	    addFig(figPin.getPinNameFigure());
	}
	
	public void placeFigPin(FigPin figPin)
	{
	    int figPinX;
	    int figPinY;
	    int pinNameFigureX;
	    int pinNameFigureY;
	    FigText pinNameFigure = figPin.getPinNameFigure();

	    // Left pins are 10 px wide, so with PIN_SPACING 10 they end at the box edge. The third pin
	    // on a side sits at y + 10 + 2*20 = y + 50.
	    if (figPin.getGraphPin().getSide() == Pin.Side.LEFT) {
	      figPinX = graphFigure.getX() - PIN_SPACING;
	      figPinY = graphFigure.getY() + TOP_SPACING + numLeftPins*BOTTOM_SPACING;
	      pinNameFigureX = graphFigure.getX() + 1;
	      numLeftPins++;
	    } else {
	      figPinX = graphFigure.getX() + graphFigure.getWidth();
	      if (figPin.getGraphPin().getShape() == Pin.Shape.CIRCLE) {
	    	  // Circle pins sit one pixel further right.
	    	  figPinX++;
	      }
	      figPinY = graphFigure.getY() + TOP_SPACING + numRightPins*BOTTOM_SPACING;
	      // Right pin names are right-aligned, 2 px inside the box.
	      pinNameFigureX = graphFigure.getX() + graphFigure.getWidth() - pinNameFigure.getWidth() - 2;
	      numRightPins++;
	    }
	    
	    figPin.setLocation(figPinX, figPinY);
	    
	    pinNameFigureY = figPinY - 2;
	    pinNameFigure.setLocation(pinNameFigureX, pinNameFigureY);
	}
	
	public void removeFigPin(FigPin figPin)
	{
	    // The Y is read before removal so that only the pins below it shift up by one slot.
	    int figPinY = figPin.getY();
	    Pin.Side side = figPin.getGraphPin().getSide();

	    if (side == Pin.Side.LEFT) {
	      numLeftPins--;
	    } else {
	      numRightPins--;
	    }
	    
	    removeFig(figPin);
	    removeFig(figPin.getPinNameFigure());

	    // Adjust the position of those pins that are below the one that was removed
	    for (Fig fig : getFigs()) {
	      if (fig instanceof FigPin) {
	        FigPin otherFigPin = (FigPin)fig;
	        if (otherFigPin.getGraphPin().getSide() == side &&
	            otherFigPin.getY() > figPinY) {
	          otherFigPin.setY(otherFigPin.getY() - BOTTOM_SPACING);
	          FigText pinName = otherFigPin.getPinNameFigure();
	          pinName.setY(pinName.getY() - BOTTOM_SPACING);
	        }
	      }
	    }
	 }
	
	/**
	 * Width is the largest of 50, leftMax + rightMax + 8, and nameWidth + 16. For example, 30 + 25
	 * + 8 = 63 beats a 40 px name's 56. Height is 30 + 20 per pin on the fuller side, so 3 pins
	 * give 90.
	 */
	public void adjustDimensions()
	{
	    int previousWidth = graphFigure.getWidth();
	    int maxLeftPinNameWidth = 0;
	    int maxRightPinNameWidth = 0;
	    int adjustedWidth;
	    int maxNumPins;
	    int pinNameWidth;
	    // Get the pins of this module
	    List<GraphPin> graphPins = graphModule.getPorts();
	    // Go through all the pins of this module to:
	    // -Determine the longest pin name on each side
	    for (GraphPin graphPin : graphPins) {
	      FigPin figPin = graphPin.getFigPin();
	      pinNameWidth = figPin.getPinNameFigure().getWidth();
	      if (figPin.getGraphPin().getSide() == Pin.Side.LEFT) {
	        if (pinNameWidth > maxLeftPinNameWidth) maxLeftPinNameWidth = pinNameWidth;
	      } else {
	        if (pinNameWidth > maxRightPinNameWidth) maxRightPinNameWidth = pinNameWidth;
	      }
	    }
	    // Adjust the width of the module depending on the widest name on either side
	    
	    // Add an offset of TEXT_SPACING pixels so the text doesn't get all the way to
	    //   the left or right edge of the square
	    adjustedWidth = maxLeftPinNameWidth + maxRightPinNameWidth + TEXT_SPACING;
	    // Determine if the width of the node has to grow because the name of the module
	    // is wider than the width computed above
	    if (moduleNameFigure.getWidth() + 2*TEXT_SPACING > adjustedWidth) {
	      adjustedWidth = moduleNameFigure.getWidth() + 2*TEXT_SPACING;
	    }
	    // Check if the adjusted dimension is less than the minimun module width
	    adjustedWidth = Math.max(MINIMUM_MODULE_WIDTH, adjustedWidth);
	    if (adjustedWidth != previousWidth) {
	      // Adjust the position of all the pins that are on the right side
	      for (GraphPin graphPin : graphPins) {
	        if (graphPin.getSide() == Pin.Side.RIGHT) {
	    	  FigPin figPin = graphPin.getFigPin();
	          // Right pins move by the width change so they stay on the right edge.
	          figPin.setX(figPin.getX() + adjustedWidth - previousWidth);
	          figPin.getPinNameFigure().setX(figPin.getPinNameFigure().getX() + adjustedWidth - previousWidth);
	        }
	      }
	      graphFigure.setWidth(adjustedWidth);
	    }
	    // Adjust the height of the module depending on the side that has the most pins
	    maxNumPins = Math.max(numLeftPins, numRightPins);
	    graphFigure.setHeight(TOP_SPACING + BOTTOM_SPACING + maxNumPins*BOTTOM_SPACING);
	    // Position the name of the module at the bottom of the square
	    moduleNameFigure.setY(graphFigure.getY() + graphFigure.getHeight() - BOTTOM_SPACING);
	    redraw();
	 }

	@Override
	public boolean isDragConnectable() {
		// Connections can be dragged from a module only in design mode.
		return simulatorController.isApplicationModeDesign();
	}

	@Override
	public void mouseClicked(MouseEvent me) {
	}

	@Override
	public void mouseReleased(MouseEvent mre) {
		 // An event already consumed elsewhere is ignored.
		 if (mre.isConsumed()) {
			 return;
		}
		// The model position is saved on every release, so drags persist. A double click opens the
		// module GUI for the current mode.
		getGraphModule().getSModule().setPosition(graphFigure.getX(), graphFigure.getY());
		if (mre.getClickCount() == 2) {
		      mre.consume();
		      getGraphModule().getSModule().showGui(simulatorController.getApplicationMode());
		}		
	}

	public void changeName(String name) {
		this.moduleNameFigure.setText(name);
		// A longer name can widen the box.
		adjustDimensions();
	}
	
}
