package gef;

import connections.Connection;
import connections.ConnectionSegment;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.presentation.FigEdge;

import pins.Pin;

/**
 * This class represents a connection segment in the Graph (graph likes Vision GEF implementation)
 */

public class GraphConnectionSegment extends NetEdge {

    /**
     * Shared by every segment and set only through setSimulatorController; connect and
     * deleteFromModel dereference it, so it must be set before any edge is drawn or deleted.
     */
    private static SimulatorController simulatorController;                  // reference to controller

    private FigConnectionSegment figConnectionSegment;                      // figures to connection segment
    private ConnectionSegment sConnectionSegment;                          // connection segment

    /**
     * Constructor for control
     */
    public GraphConnectionSegment() {
        // GraphPin.defaultEdgeClass names this class as the edge type. This constructor leaves the
        // model segment null until connect assigns one.
        figConnectionSegment = new FigConnectionSegment(this);
        sConnectionSegment = null;
    }

    /**
     * Constructor for a segment with given points
     *
     * @param sConnectionSegment segment
     * @param xPoints            x coordinates of the points
     * @param yPoints            y coordinates of the points
     * @param numPoints          number of points
     */
    public GraphConnectionSegment(ConnectionSegment sConnectionSegment, int[] xPoints, int[] yPoints, int numPoints) {
        figConnectionSegment = new FigConnectionSegment(this, xPoints, yPoints, numPoints);
        this.sConnectionSegment = sConnectionSegment;
    }

    /**
     * Return associated simulator controller
     *
     * @return simulator controller
     */
    public SimulatorController getSimulatorController() {
        return simulatorController;
    }

    /**
     * Set view controller
     *
     * @param simulController simulator controller
     */
    public static void setSimulatorController(SimulatorController simulController) {
        simulatorController = simulController;
    }

    @Override
    public FigEdge makePresentation(Layer lay) {
        // The layer is ignored; the same figure made in the constructor is always returned.
        return figConnectionSegment;
    }

    @Override
    public String getId() {
        // The id is the tooltip text, so it is empty without a model connection and changes as the
        // signal changes.
        return toString();
    }

    /**
     * Return associated figure
     *
     * @return figure
     */

    public FigConnectionSegment getFigConnectionSegment() {
        return figConnectionSegment;
    }

    /**
     * Return model segment
     *
     * @return segment
     */
    public ConnectionSegment getSConnectionSegment() {
        return sConnectionSegment;
    }

    /**
     * Set model segment
     *
     * @param sConnectionSegment model segment
     */
    public void setSConnectionSegment(ConnectionSegment sConnectionSegment) {
        this.sConnectionSegment = sConnectionSegment;
    }

    /**
     * Connect two gef pins
     *
     * @return true if connection is valid
     */
    @Override
    public boolean connect(GraphModel gm, Object srcPort, Object destPort) {
        // The model is touched only after the GEF connection succeeds; on failure nothing else
        // runs.
        boolean connectSuccess = super.connect(gm, srcPort, destPort);

        if (connectSuccess) {

            // Update attributes of simulator controller - the connection has changed
            simulatorController.markCircuitChanged();

            // create associated model connection
            Pin sourceSPin = ((GraphPin) srcPort).getSPin();       // source model end
            // Both ports are cast to GraphPin, so every port passed here must be one.
            Pin targetSPin = ((GraphPin) destPort).getSPin();       // target model end

            Connection sourceConnection = sourceSPin.getSConnection(); // source connection
            Connection targetConnection = targetSPin.getSConnection(); // target connection

            // Four cases: both pins free (new connection), only the target connected, only the
            // source connected, or both connected (add to the source, then merge).
            if (sourceConnection == null) {

                // source is pin (free)

                if (targetConnection == null) {

                    // target is pin as well: create a new connection

                    sConnectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                    sourceConnection = new Connection(sConnectionSegment);
                    simulatorController.addConnection(sourceConnection);

                } else {

                    // target is part of a connection: insert in an existing connection
                    sConnectionSegment = targetConnection.getSegment(sourceSPin, targetSPin);

                    // A segment between the same two pins already exists: its figure is selected
                    // and false is returned. The circuit is still marked changed.
                    if (sConnectionSegment != null) {

                        // segment already exists: highlight and return

                        simulatorController.getEditor().getSelectionManager().select(sConnectionSegment.getGraphConnectionSegment().getFigConnectionSegment());
                        return(false);
                    }

                    sConnectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                    targetConnection.addSegment(sConnectionSegment);
                }
            } else {

                // source is part of a connection: insert in an existing connection

                sConnectionSegment = sourceConnection.getSegment(sourceSPin, targetSPin);

                if (sConnectionSegment != null) {

                    // segment already exists: highlight and return

                    simulatorController.getEditor().getSelectionManager().select(sConnectionSegment.getGraphConnectionSegment().getFigConnectionSegment());
                    return(false);
                }

                sConnectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                // The new segment joins the source connection before any merge, so the merged
                // connection contains it.
                sourceConnection.addSegment(sConnectionSegment);

                // A target already in the same connection needs no merge; a different one is
                // folded into the source connection.
                if (targetConnection != null) {

                    // both segments have conn., check if they are the same.

                    if (sourceConnection != targetConnection) {

                        // connections are different. merge...
                        sourceConnection.mergeWith(targetConnection);
                    }
                }
            }
        }

        return(connectSuccess);
    }

    /**
     * Delete from both presentation and simulation model. It also updates simulation model and connections segments if in design
     * mode
     */
    @Override
    public void deleteFromModel() {

        // Outside design mode this does nothing and the edge stays in both models.
        if (getSimulatorController().isApplicationModeDesign()) {

            // Removed from the GEF graph first, then from the simulation model. sConnectionSegment
            // must be non-null here.
            super.deleteFromModel();

            // delete segment in simulation model

            sConnectionSegment.deleteFromSimulationModel();
            simulatorController.markCircuitChanged();
        }
    }

    /**
     * specifies the description that will be presented to the user in a tool tip window
     *
     * @return tooltip window
     */
    @Override
    public String toString() {
        String signalValue = "";

        // With no model segment or connection the tooltip is the empty string.
        if ((getSConnectionSegment() != null) && (getSConnectionSegment().getSConnection() != null)){
			String preambulo = getEdgeConnection();
			
			signalValue += preambulo;
            int lastSignal = getSConnectionSegment().getSConnection().getLastSignal();

            // A last signal of -1 is shown as high impedance, "Z".
            if (lastSignal == -1) {
                signalValue += "Z";
            } else {
                signalValue += getValueForSegment(lastSignal);
            }
        }

        return (signalValue);

    }
    
    /**
     * Only the bits both pins share are shown, e.g. lastSignal 0xAB with connMask 0x0F gives "B".
     */
    public String getValueForSegment(int lastSignal) {

		// get source and destination for straight segment
		Pin srcPin = ((GraphPin)getSourcePort()).getSPin();
		Pin dstPin = ((GraphPin)getDestPort()).getSPin();

		// get bit mask according to pins
		int srcMask = srcPin.getPinToConnMask();
		int dstMask = dstPin.getPinToConnMask();

		// mask with whole connection
		int connMask = srcMask & dstMask;

		return (Integer.toHexString(lastSignal & connMask)
				.toUpperCase());
	}

	public String getEdgeConnection() {
		Pin srcPin = ((GraphPin) getSourcePort()).getSPin();
		Pin dstPin = ((GraphPin) getDestPort()).getSPin();
		// Both pins start at bit 0 of themselves and of the connection and have equal width, so
		// the whole value flows straight through and no bit-range prefix is shown.
		if (srcPin.getStartBit()==0 && srcPin.getStartConnectionBit()==0
				&& dstPin.getStartBit()==0 && dstPin.getStartConnectionBit()==0
				&& srcPin.getElementNBits()==dstPin.getElementNBits()) 
			return "";

		// get bit mask according to pins
		int srcMask = srcPin.getPinToConnMask();
		int dstMask = dstPin.getPinToConnMask();

		// mask with whole connection
		int connMask = srcMask & dstMask;

		String edgeConnDesc = " ";

		// Pins of the same module are labelled by pin name, otherwise by module name, e.g. "
		// a(0..3)<-> b(4..7)==" before the value.
		if (srcPin.getContainerModule().sameAs(dstPin.getContainerModule()))
			edgeConnDesc += srcPin.getName() + printBits(srcPin, connMask)
					+ "<-> " + dstPin.getName() + printBits(dstPin, connMask)
					+ "==";
		else
			edgeConnDesc += srcPin.getContainerModule().getName()
					+ printBits(srcPin, connMask) + "<-> "
					+ dstPin.getContainerModule().getName()
					+ printBits(dstPin, connMask) + "==";

		return edgeConnDesc;
	}

	String printBits(Pin pin, int connMask) {
		// The shared connection mask is converted to the pin's own bit positions before its range
		// is read.
		int mask = pin.getConnToPinValue(connMask);
		int startBit = getFirstBit(mask);
		int lastBit = getLastBit(mask);
		StringBuilder bits = new StringBuilder("(");
		bits.append(startBit).append("..").append(lastBit).append(")");
		return bits.toString();
	}

	/**
	 * Index of the lowest set bit, e.g. 0x0C gives 2; a zero mask gives 32.
	 */
	int getFirstBit(int mask) {
		for (int i = 0; i < 32; i++) {
			if ((mask & 0x01) != 0)
				return i;
			mask = mask >> 1;
		}
		return 32;
	}

	/**
	 * Index of the top bit of the lowest run of set bits, e.g. 0x0C gives 3 and 0x33 gives 1; a
	 * zero mask gives 0.
	 */
	int getLastBit(int mask) {
		boolean start = false;
		for (int i = 0; i < 32; i++) {
			if ((mask & 0x01) != 0)
				start = true;
			if (start && (mask & 0x01) == 0)
				return i - 1;
			mask = mask >> 1;
		}
		return start ? 31 : 0;
	}
}
