package gef;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;

import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.Handle;

import pins.Pin;

public class FigConnectionSegment extends FigEdgePoly {
	private GraphConnectionSegment graphConnectionSegment;
	
	public FigConnectionSegment(GraphConnectionSegment graphConnectionSegment){
	    this.graphConnectionSegment = graphConnectionSegment;
	  }
	
	public FigConnectionSegment(GraphConnectionSegment connection, int x[], int y[], int n) {
	    this(connection);
	    Polygon p = new Polygon(x, y, n);
	    setPolygon(p);
	  }
	
	public GraphConnectionSegment getGraphConnectionSegment() {
	    return graphConnectionSegment;
	}
	
	public void moveVertex(Handle h, int x, int y, boolean ov) {
		// The first and last vertices are pin anchors and cannot be dragged.
		if ( h.index == 0 || h.index == getNumPoints() - 1 ) return;
		else{
		    // Closeness is measured from the vertex's current position, not from the new x, y.
		    // Removing a vertex does not mark the circuit changed.
		    Point[] points = getPoints();
		    
		    // A vertex too close to a neighbour is removed.
		    if( (points[h.index].distance(points[h.index - 1]) < 6.0) || 
		    		(points[h.index].distance(points[h.index + 1]) < 6.0)){
		    	Point[] newPoints = new Point[points.length - 1];
		    	
		    	// j walks the old array and i the new one. At the dropped index, i-- cancels the
		    	// i++. For example, four points with index 1 become p0, p2, p3.
		    	for(int i = 0, j = 0; i < points.length - 1; i++, j++){
		    		if(j == h.index) i--;
		    		else newPoints[i] = points[j];
		    	}
		    	
		    	setPoints(newPoints);
		    }
		    else{
    	    	points[h.index].x = x;
    	    	points[h.index].y = y;
    	    	setPoints(points);
    	    	graphConnectionSegment.getSimulatorController().markCircuitChanged();
		    }
		}		
	}
	
	/**
	 * Rebuilds the route from the current pin anchors, keeping the interior vertices.
	 */
	public void computeRouteImpl() {
	    Polygon p = new Polygon();
	    GraphPin srcPin = (GraphPin)graphConnectionSegment.getSourcePort();
	    GraphPin destPin = (GraphPin)graphConnectionSegment.getDestPort();
	    Point anchor = srcPin.getFigPin().getAnchorPoint();
	    Point anchorDest = destPin.getFigPin().getAnchorPoint();
	    
	    // Source anchor.
	    p.addPoint(anchor.x, anchor.y);
	    
	    // Intermediate points, if there are any.
	    if(getNumPoints() > 2)
	    	for(int i = 1; i < getNumPoints() - 1; i++){
	    		p.addPoint(getPoint(i).x, getPoint(i).y);
	    	}
	    
	    // Dest anchor.
	    p.addPoint(anchorDest.x, anchorDest.y);
	    
	    // lineas a 90 grados si la diferencia es menor a 6 px
	    if((Math.abs(p.ypoints[0] - p.ypoints[1])) < 6.0)
	    	p.ypoints[1] = p.ypoints[0];
	    else if((Math.abs(p.xpoints[0] - p.xpoints[1])) < 6.0)
	    	p.xpoints[1] = p.xpoints[0];
	    
	    if((Math.abs(p.ypoints[p.npoints - 1] - p.ypoints[p.npoints - 2])) < 6.0)
	    	p.ypoints[p.npoints - 2] = p.ypoints[p.npoints - 1];
	    else if((Math.abs(p.xpoints[p.npoints - 1] - p.xpoints[p.npoints - 2])) < 6.0)
	    	p.xpoints[p.npoints - 2] = p.xpoints[p.npoints - 1];
	    
	    setPolygon(p);
	}
	
	protected void layoutEdge(){
		//currently does nothing
	}
	
	public void setColor(Color value) {
		setLineColor(value);
	}
	
	public String toString() {
		String signalValue = "";
		
		if(getGraphConnectionSegment().getSConnectionSegment().getSConnection() == null) 
			return signalValue;
		
		String preambulo = getEdgeConnection();
		
		signalValue += preambulo;
		
		// Last signal of the connection.
		int lastSignal = getGraphConnectionSegment().getSConnectionSegment().getSConnection().getLastSignal();
		
		// A last signal of -1 is shown as Z.
		if(lastSignal == -1) signalValue += "Z";
		else signalValue += getValueForSegment(lastSignal);
		
		return signalValue;
	}
	
	/* Value of the connected bits of the last signal, in hex */	
	public String getValueForSegment(int lastSignal) {
		GraphConnectionSegment thisConn = getGraphConnectionSegment();
		Pin srcPin = ((GraphPin)thisConn.getSourcePort()).getSPin();
		Pin dstPin =((GraphPin)thisConn.getDestPort()).getSPin();
		
		int srcMask = srcPin.getPinToConnMask(), dstMask = dstPin.getPinToConnMask();
		// Only bits present in both masks are shown. For example, src 0x0F and dst 0x3C give 0x0C,
		// and signal 0x0A prints "8".
		int connMask = srcMask & dstMask;
		/* get the value of pin connection's whole width according to last signal*/
		return Integer.toHexString(lastSignal & connMask).toUpperCase();
	}
	
	/* Show pin name of edge ports for the current connection */
	public String getEdgeConnection() {
		GraphConnectionSegment thisConn = getGraphConnectionSegment();
		Pin srcPin = ((GraphPin)thisConn.getSourcePort()).getSPin();
		Pin dstPin =((GraphPin)thisConn.getDestPort()).getSPin();
		
		// Show nothing for a normal connection
		if(srcPin.getStartBit() == 0 && srcPin.getStartConnectionBit() == 0 && dstPin.getStartBit() == 0 &&
				dstPin.getStartConnectionBit() == 0 && srcPin.getElementNBits() == dstPin.getElementNBits()) 
			return "";
		// Get mask for pin connection
		int srcMask = srcPin.getPinToConnMask(), dstMask = dstPin.getPinToConnMask();
		// Get the connection's total using a '&' because some bits may be discarded
		int connMask = srcMask & dstMask;
		// Get display string - pin name + pin bits connected + pin name + pin bits connected
		String edgeConnDesc = " ";
		// p1(a..b)<-> p2(c..d)==
		if (srcPin.getContainerModule().sameAs(dstPin.getContainerModule())) {
			edgeConnDesc += srcPin.getName() + printBits(srcPin, connMask) + "<-> " + dstPin.getName() + printBits(dstPin, connMask)+"==";
		} else {
			edgeConnDesc += srcPin.getContainerModule().getName() + printBits(srcPin, connMask) + "<-> " + dstPin.getContainerModule().getName() + printBits(dstPin, connMask)+"==";
		}
		return edgeConnDesc;
	}
	
	/* Get the range of the pin's bits covered by the connection mask */
	String printBits(Pin pin, int connMask){
		int mask = pin.getConnToPinValue(connMask);
		int startBit = getFirstBit(mask);
		int lastBit = getLastBit(mask);
		return "(" + startBit + ".." + lastBit+")";
	}
	
	/* Get first bit of a number which value is 1 */
	int getFirstBit(int mask){
		for(int i = 0; i < 32; i++){
			if((mask & 1) != 0)
				return i;
			
			mask >>= 1;
		}
		// A zero mask returns 32.
		return 32;
	}
	
	/* Get last bit of a number which value is 1 */
	int getLastBit( int mask){
		boolean start = false;
		
		// Returns the top of the lowest run of ones, not the highest set bit. For example, 0b0110
		// gives 2 and 0b1011 gives 1. A zero mask gives 0.
		for(int i = 0; i < 32; i++){
			if((mask & 1) != 0)
				start = true;
			
			if(start && (mask & 1) == 0)
				return i - 1;
			
			mask >>= 1;
		}
		return start ? 31 : 0;
	}
}
