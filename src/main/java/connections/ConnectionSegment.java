package connections;

import com.fasterxml.jackson.core.JsonGenerator;

import core.SJsonParser;
import core.SJsonParserException;

import gef.FigConnectionSegment;
import gef.GraphConnectionSegment;

import java.io.IOException;

import org.tigris.gef.graph.presentation.DefaultGraphModel;

import pins.Pin;

/**
 * Representa el segmento mínimo de una conexión, entre un pin origen y un pin destino.
 */
public class ConnectionSegment {

	/**
	 * These names must match between save and the JSON constructor.
	 */
	protected static final String FIELD_SOURCE_PIN_ID = "sourcePinID";
	protected static final String FIELD_TARGET_PIN_ID = "targetPinID";
	protected static final String FIELD_N_POINTS = "nPoints";
	protected static final String FIELD_POINTS = "points";
	protected static final String FIELD_X = "X";
	protected static final String FIELD_Y = "Y";

	/**
	 * IDs are kept alongside the pin references so that saving and includes still work while the
	 * pins are null after loading.
	 */
	protected int sourceSPinID;
	protected int targetSPinID;
	protected Connection sConnection = null;
	private Pin sourceSPin;
	private Pin targetSPin;
	protected GraphConnectionSegment graphConnectionSegment;

	/**
	 * Connection Segment Constructor.
	 * @param sourcePin Pin of origin.
	 * @param targetPin destination Pin.
	 * @param graphConnSegment graphic Segment.
	 */
	public ConnectionSegment(Pin sourcePin, Pin targetPin, GraphConnectionSegment graphConnSegment) {
		sourceSPin = sourcePin;
		targetSPin = targetPin;
		graphConnectionSegment = graphConnSegment;
		sourceSPinID = sourcePin.getElementID();
		targetSPinID = targetPin.getElementID();
	}

	/**
	 * Builds a Connection segment from a JSON representation.
	 * @param jParser
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ConnectionSegment(SJsonParser jParser) throws IOException, SJsonParserException {
		sourceSPin = null;
		targetSPin = null;
		jParser.consumeObjectHeader();
		sourceSPinID = jParser.readIntField(FIELD_SOURCE_PIN_ID);
		targetSPinID = jParser.readIntField(FIELD_TARGET_PIN_ID);
		// Allocates the point arrays from the stored count. The points are then read back in the
		// order save wrote them.
		int nPoints = jParser.readIntField(FIELD_N_POINTS);
		int[] xPoints = new int[nPoints];
		int[] yPoints = new int[nPoints];
		jParser.consumeArrayHeader(FIELD_POINTS);
		for(int i=0; i < nPoints; i++) {
			jParser.consumeObjectHeader();
			xPoints[i] = jParser.readIntField(FIELD_X);
			yPoints[i] = jParser.readIntField(FIELD_Y);
			jParser.consumeObjectTail();
		}
		jParser.consumeArrayTail();
		jParser.consumeObjectTail();
		// Pins stay null here and are resolved later by rebuildSegment.
		graphConnectionSegment = new GraphConnectionSegment(this, xPoints, yPoints, nPoints);
	}

	/**
	 * Writes in JSON format the state of the object.
	 * @param jGen {@link JsonGenerator} instance.
	 * @throws IOException if something wrong occurs while writting.
	 */
	public final void save(JsonGenerator jGen) throws IOException {
		jGen.writeStartObject();
		jGen.writeNumberField(FIELD_SOURCE_PIN_ID, sourceSPinID);
		jGen.writeNumberField(FIELD_TARGET_PIN_ID, targetSPinID);
		FigConnectionSegment figConnectionSegment =
				graphConnectionSegment.getFigConnectionSegment();
		// Points are taken from the current figure, so saving reflects any edits made in the
		// graphical view.
		int nPoints = figConnectionSegment.getNumPoints();
		int[] xPoints = figConnectionSegment.getXs();
		int[] yPoints = figConnectionSegment.getYs();
		jGen.writeNumberField(FIELD_N_POINTS, nPoints);
        jGen.writeFieldName(FIELD_POINTS);
        jGen.writeStartArray();
        for(int i=0; i < nPoints; i++) {
        	jGen.writeStartObject();
    		jGen.writeNumberField(FIELD_X, xPoints[i]);
    		jGen.writeNumberField(FIELD_Y, yPoints[i]);
    		jGen.writeEndObject();
        }
        jGen.writeEndArray();
		jGen.writeEndObject();
	}

	/**
	 * Reconstruye el segmento de conexion entre pines y lo agrega al modelo gráfico
	 * del simulador, si ambos pines pertenecen a la conexión.
	 */
	public void rebuildSegment() {
		// Requires the segment to be registered with a connection first. Pins are resolved only
		// among that connection's pins.
		sourceSPin = sConnection.getPinByID(sourceSPinID);
		targetSPin = sConnection.getPinByID(targetSPinID);

		// If either ID is missing from the connection, the segment is left out of the graph model
		// and that pin stays null.
		if (sourceSPin != null && targetSPin != null) {
			DefaultGraphModel model = sConnection.getSimulatorController().getGraphModel();
			graphConnectionSegment.connect(model, sourceSPin.getGraphPin(), targetSPin.getGraphPin());
			model.addEdge(graphConnectionSegment);
		}
	}

	/**
	 * Elimina el segmento de conexion de su conexión.
	 */
	public void deleteFromSimulationModel(){
		sConnection.removeSegment(this);
	}
	
	/**
	 * Comprueba que esta conexión une los dos pines parámetro.
	 * @param sourcePin pin origen.
	 * @param targetPin pin destino.
	 * @return boolean true si une los pines, false en otro caso.
	 */
	public boolean connects(Pin sourcePin, Pin targetPin) {
		// Ignores direction: a segment from b to a connects (a, b) as well.
		if (includes(sourcePin) && includes(targetPin)){
			return true;
		}
		return false;
	}
	
    /**
     * El pin pertenece al segmento (por id tiene al menos una particip (source, target)).
     * @param pin pin que se comprueba si pertenece al segmento.
     * @return boolean true si el pin pertenece al segmento, false en otro caso.
     */
	public boolean includes(Pin pin) {
		// Matches by element ID, not by object identity.
		if (pin == null) return false;
        int pinID = pin.getElementID();
        if (pinID != sourceSPinID && pinID != targetSPinID) return false;
		return true;
	}

	public Connection getSConnection() {
		return sConnection;
	}

	public void setSConnection(Connection sConn) {
		sConnection = sConn;
	}

	public Pin getSourceSPin() {
		return sourceSPin;
	}

    public void setSourceSPin(Pin pin) {
        sourceSPin = pin;
    }

    public Pin getTargetSPin() {
		return targetSPin;
	}
    
    public void setTargetSPin(Pin pin) {
        targetSPin = pin;
    }

	public GraphConnectionSegment getGraphConnectionSegment() {
        return graphConnectionSegment;
    }

}
