package connections;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Element;
import core.ElementWithPins;
import core.IValue;
import core.InsufficientPrecedenceException;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;
import core.SSignalConflictException;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pins.InOutPin;
import pins.OutPin;
import pins.Pin;

/**
 * Uno de los tipos básicos de objeto que componen los esquemas del simulador.
 * El propósito de un conector es trasladar los valores de las salidas a las entradas.
 */
public class Connection extends ElementWithPins implements IValue {
	
	/** Persistent data field name. */
    private static final String FIELD_SEGMENTS = "segments";

	/**
	 * Vector de segmentos que constituyen la conexión (puede estar vacío al insertar
	 * la conexión en el esquema).
	 */
	private Vector<ConnectionSegment> fSegments;
	/**
	 * Ultimo valor que entrego el conector.
	 */
	private SSignal fLastBroadcastedSignal;
	/**
	 * Secuencia de segmentos que constituyen la conexión.
	 */
	private ConnectionSegment[] segmentArray;
	/**
	 * Indica si hubo algún cambio en la secuencia de segmentos que constituyen la conexión.
	 */
	private boolean segmentsChanged;
	
    /**
     * Construye un objeto conexión a partir de un segmento conector.
     * Ajusta el ancho de la conexión si es necesario.
     * @param sConnectionSegment segmento conector a partir del cual se va a crear la conexión.
     */
    public Connection(ConnectionSegment sConnectionSegment) {
        // fSegments is only assigned in initTransientData, so it must already exist before
        // addSegment registers the first segment.
        super("", 0);     // empty name that is replaced by getDefaultName()
        setName(getDefaultName());
        // Connects both end pins, widens the connection to what they require and registers the
        // segment.
        addSegment(sConnectionSegment);
    }
    
	/**
 	 * Builds a Connection object from a JSON representation.
 	 * @param jParser
 	 * @throws IOException
 	 * @throws SJsonParserException
	 */
	public Connection(SJsonParser jParser) throws IOException, SJsonParserException {
		// Segments read here are only registered. Their pins stay null until rebuildSegments
		// resolves them by ID against this connection's pins.
		super(jParser);
		/*
		 * Read and create segments (connectionSegments)
		 */
        jParser.consumeArrayHeader(FIELD_SEGMENTS);
        // Reads one segment object per array element until the array closes. An empty array leaves
        // the connection with no segments.
        while(jParser.isStartObject()) {
        	registerSegment(new ConnectionSegment(jParser));
        }
        jParser.consumeArrayTail();
	}
	
	/**
	 * Writes in JSON format the state of the object.
	 * @param jGen {@link JsonGenerator} instance.
	 * @throws IOException if something wrong occurs while writting.
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		// Write order must mirror the JSON constructor: inherited fields first, then the segments
		// array.
		super.savePersistentData(jGen);
        jGen.writeFieldName(FIELD_SEGMENTS);
        jGen.writeStartArray();
        ConnectionSegment[] segs = getSegments();
        for(int i = 0; i < segs.length; i++) {
        	segs[i].save(jGen);
        }
        jGen.writeEndArray();
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Also inits the vector of segments and the last broadcasted signal
	 * which represents the last valued brought to the connection pins.
	 */
	@Override
	protected void initTransientData() {
		super.initTransientData();
		fLastBroadcastedSignal = new SSignal();
		fSegments = new Vector<ConnectionSegment>();
		// The cached array is dropped and marked stale, so the next getSegments rebuilds it from
		// the new vector.
		segmentArray = null;
		segmentsChanged = true;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The state of Modified of the connection is set to false and
	 * its last broadcasted signal is reset to nothing.
	 */
    @Override
    public void resetSim() {
        super.resetSim();
        // Deregisters from the simulator while the flag still says modified; once the flag is
        // cleared below, this check would never pass.
        if (fSimulator != null && getFModified())
        	fSimulator.removeModifiedElement(this);
        setFModified(false);
        fLastBroadcastedSignal = new SSignal();
    }

    /**
     * Evaluation precedence of a connection.
     * @return 1.
     */
    @Override
    public int getEvaluationPrecedence() {
    	return 1;
    }

	/**
	 * Conecta el pin al conector que lo invoca.
	 * @param p pin a conectar.
	 */
	public void connectPin(Pin p) {
		addPin(p);
		p.setSConnection(this);
	}
	
	/**
	 * Desconecta el pin del conector que lo invoca.
	 * @param p pin a desconectar.
	 */
	public void disconnectPin(Pin p) {
		removePin(p);
		p.setSConnection(null);
	}

    /**
     * Conectando la conexión de esta clase con el parámetro. 
     * @param otherConnection conexión con la cual se quiere conectar la conexión de esta clase.
     */
    public void mergeWith(Connection otherConnection) {
        if (this == otherConnection) return;

        // Merging only widens. The result takes the larger of the two widths, for example 4 and 8
        // give 8.
        int connectionWidth = getElementNBits();
        int otherConnectionWidth = otherConnection.getElementNBits();
        if (connectionWidth < otherConnectionWidth){
            changeElementNBits(otherConnectionWidth);
        }

        ConnectionSegment[] segs = otherConnection.getSegments();
        for(int i = 0; i< segs.length; i++){
            // Segments joining a pin pair this connection already covers are skipped. The test is
            // by pin ID and ignores direction.
            if (getSegment(segs[i].getSourceSPin(), segs[i].getTargetSPin()) == null){
                addSegment(segs[i]);
            }
        }

        // Runs last, after every wanted segment and its pins have been moved to this connection.
        simulatorController.deleteConnection(otherConnection);
    }

    /**
     * Ajusta el ancho de la conexión. Si el mayor ancho requerido por sus pines supera
     * el ancho actual, la conexión pasa a tener ese ancho.
     */
    public void updateConnectionWidth() {
        Pin[] pins = getPins();
        int tempWidth, connectionWidth = 0;
        // With no pins the required width is 0, and nothing changes.
        for (int i = 0; i < pins.length; i++) {
            tempWidth = pins[i].getRequiredConnectionNBits();
            connectionWidth = Math.max(connectionWidth, tempWidth);
        }
        // Never narrows. Required widths 4 and 8 turn a 1-bit connection into 8 bits, but a 16-bit
        // one stays 16.
        if (connectionWidth > getElementNBits()) {
            changeElementNBits(connectionWidth);
        }
    }

    /**
     * Agrega el segmento a los vectores de segmentos correspondientes.
     * @param sConnectionSegment
     */
    public void addSegment(ConnectionSegment sConnectionSegment){
        Pin sourceSPin = sConnectionSegment.getSourceSPin();
        Pin targetSPin = sConnectionSegment.getTargetSPin();
        connectPin(sourceSPin);
        connectPin(targetSPin);
        // Runs after the pins are connected, so the new pins' required widths are counted.
        updateConnectionWidth();

        //Register connection segment in the local collection:
        registerSegment(sConnectionSegment);
    }

    /**
     * Registra un segmento en esta conexión.
     */
    public void registerSegment(ConnectionSegment sConnectionSegment) {
        sConnectionSegment.setSConnection(this);
        fSegments.add(sConnectionSegment);
        // Every change to fSegments must set this flag, or getSegments keeps returning the old
        // cached array.
        segmentsChanged = true;
    }

    /**
     * Quita un segmento de esta conexión.
     */
    public void unregisterSegment(ConnectionSegment sConnectionSegment) {
        sConnectionSegment.setSConnection(null);
        fSegments.remove(sConnectionSegment);
        segmentsChanged = true;
    }
    
    /**
     * Elimina el segmento de la conexión. Desconecta los pines que quedan sin segmentos;
     * si la conexión queda vacía se elimina, y si queda dividida, los segmentos separados
     * pasan a una nueva conexión.
     */
    public void removeSegment(ConnectionSegment sConnectionSegment) {
        Pin sourceSPin = sConnectionSegment.getSourceSPin();
        Pin targetSPin = sConnectionSegment.getTargetSPin();

        fSegments.remove(sConnectionSegment);
        segmentsChanged = true;

        if (fSegments.size() == 0) {
            disconnectPin(sourceSPin);
            disconnectPin(targetSPin);

            simulatorController.deleteConnection(this);
            return;
        }
        
        boolean keepSourcePin = false, keepTargetPin = false;
        // Called for its side effect of refreshing segmentArray, which the rest of this method
        // reads directly.
        getSegments();
        for (int i = 0; i < segmentArray.length; i++) {
            // Checked by pin ID. A pin stays connected if any remaining segment still touches it.
            keepSourcePin = keepSourcePin | segmentArray[i].includes(sourceSPin);
            keepTargetPin = keepTargetPin | segmentArray[i].includes(targetSPin);
        }

        if (!keepSourcePin) disconnectPin(sourceSPin);
        if (!keepTargetPin) disconnectPin(targetSPin);

        List<Pin> pinArray = new ArrayList<Pin>();
        List<ConnectionSegment> segArray = new ArrayList<ConnectionSegment>();

        // Flood fill from the first remaining segment. It keeps adding segments that share a pin
        // with those already collected until a full pass adds none. Example: after removal, with
        // A-B, B-C and D-E left, A-B pulls in B-C, and D-E stays unreached.
        segArray.add(segmentArray[0]);
        pinArray.add(segmentArray[0].getSourceSPin());
        pinArray.add(segmentArray[0].getTargetSPin());
        boolean changed = true;
        while (changed) {
            changed = false;

            // Starts at 1 because segment 0 is the seed, already in segArray.
            for (int i = 1; i < segmentArray.length; i++) {
            	if (segArray.contains(segmentArray[i])) continue;
                if (pinArray.contains(segmentArray[i].getSourceSPin()) ||
                	pinArray.contains(segmentArray[i].getTargetSPin())) {
                    changed = true;
                    segArray.add(segmentArray[i]);
                    if (!pinArray.contains(segmentArray[i].getSourceSPin())) 
                    	pinArray.add(segmentArray[i].getSourceSPin());
                    if (!pinArray.contains(segmentArray[i].getTargetSPin())) 
                    	pinArray.add(segmentArray[i].getTargetSPin());
                }
            }
        }

        // Some segments are unreachable from segment 0, so the connection has been split in two.
        if (segArray.size() < segmentArray.length){
            Connection newSConnection = null;
            Pin[] pins = getPins();
            for (int i = 0; i < pins.length; i++) {
                // Pins outside the reached part are detached first. The new connection's
                // connectPin then points them at it; in the reverse order, disconnectPin would
                // null that link.
                if (!pinArray.contains(pins[i])) {
                    disconnectPin(pins[i]);
                }
            }
            for(int i=1; i< segmentArray.length; i++){
                if (!segArray.contains(segmentArray[i])){
                    // Unregistered before being handed over, so the segment's back reference ends
                    // up on the new connection, not null.
                    unregisterSegment(segmentArray[i]);
                    if (newSConnection == null){
                        // All unreachable segments go into one new connection, even if they form
                        // several separate groups.
                        newSConnection = new Connection(segmentArray[i]);
                        simulatorController.addConnection(newSConnection);
                    } else {
                        newSConnection.addSegment(segmentArray[i]);
                    }
                }
            }
            if (newSConnection != null) newSConnection.updateConnectionWidth();
            updateConnectionWidth();
        }
    }
    
    /**
     * Selecciona y devuelve el segmento de conexión que une los pines parámetro.
     * @param sourceSPin pin origen.
     * @param targetSPin pin destino.
     * @return ConnectionSegment segmento de conexión que buscamos.
     */
    public ConnectionSegment getSegment(Pin sourceSPin, Pin targetSPin) {
    	ConnectionSegment[] segs = getSegments();
        for(int i = 0; i < segs.length; i++){
            if(segs[i].connects(sourceSPin, targetSPin)) return segs[i];
        }
        return null;
    }

    /**
     * Returns the shared cached array, so callers must not modify it. It is rebuilt only after a
     * registration change.
     */
    public ConnectionSegment[] getSegments(){
        if(segmentsChanged){
            segmentArray = fSegments.toArray(new ConnectionSegment[fSegments.size()]);
            segmentsChanged = false;
        }
        return segmentArray;
    }

    /**
     * Reconstruye los segmentos de la conexión y actualiza el vector de segmentos
     * que componen la conexión.
     */
    public void rebuildSegments() {
        // The cache is refreshed here directly, so segments loaded from JSON are resolved against
        // the current vector.
        segmentArray = fSegments.toArray(new ConnectionSegment[fSegments.size()]);
        for (int i = 0; i < segmentArray.length; i++) {
        	segmentArray[i].rebuildSegment();
        }
        segmentsChanged = false;
        updateConnectionWidth();
    }

    public Color getColorValue(){
        // Red only when the last value is exactly 1. A multi-bit value such as 3 shows black.
        if(getLastSignal() == 1) return Color.RED;
        return Color.BLACK;
    }

    /**
     * Represents the behavior of a connection.
     * <p>
     * Combines the signals of the output pins of the connection and broadcasts
     * the result to each pin belonging to the connection.
     * <ul>
     * <li>Strong values are merged while they agree on the bits they share.</li>
     * </ul>     
     * 
     * @param signal the incoming signal.
     * @throws SSignalConflictException
     * @throws InsufficientPrecedenceException
     */
    public void updateStartingWithSignal(SSignal signal) 
    			throws SSignalConflictException, InsufficientPrecedenceException {
    	Pin outPin = null;
    	SSignal outPinSignal = null;
        int strongValue = -1;
        int weakValue = -1;
        int value = -1;
        int strength = 0;
        int mask = -1;
        Pin pinArray[] = getPins();
        for(int i = 0; i < pinArray.length; i++){
            // Only OutPin instances and InOutPins currently in output mode drive the connection.
            // Input pins only receive the result.
            if (!(pinArray[i] instanceof OutPin) && 
            	!(pinArray[i] instanceof InOutPin && ((InOutPin)pinArray[i]).isOutput())) {
            	continue;
            }
        	outPin = pinArray[i];
        	outPinSignal = outPin.getSignal();
            switch (outPinSignal.getStrength()){
                case 0 :
                    break;
                case 1 :
                    // A strength-1 driver sets strength 1 only while no strong value has been
                    // seen. A later strength-2 pin overrides it.
                    if (strongValue == -1) strength = 1;
                    break;
                case 2 :
                    // The first strong driver supplies both the value and the mask of driven bits.
                    // The mask starts at -1, all bits.
                    if (strongValue == -1) {
                        strongValue = outPinSignal.getValue();
                        mask = outPinSignal.getMask();
                        strength = 2;
                    } else {
                        // OR equals XOR exactly when the masks share no bits. Example: 0011 and
                        // 1100 both give 1111, so the bits are merged.
                        if ((mask | outPinSignal.getMask()) == (mask ^ outPinSignal.getMask())) {
                            mask |= outPinSignal.getMask();
                            strongValue |= outPinSignal.getValue();
                        } else {
                            // With overlapping masks, only the shared bits are compared. Example:
                            // mask 0110 value 0100 against mask 0011 value 0001 share bit 0010,
                            // both 0, so the merge gives mask 0111 and value 0101.
                            int signal1 = strongValue & (mask & outPinSignal.getMask());
                            int signal2 = outPinSignal.getValue() & (mask & outPinSignal.getMask());
                            if (signal1 == signal2) {
                                mask |= outPinSignal.getMask();
                                strongValue |= outPinSignal.getValue();
                            } else {
                            	Pin outP = null;
                            	SSignal outPS = null;
                                for (int j = 0; j != pinArray.length; j++) {
                                    if (!(pinArray[j] instanceof OutPin) && 
                                    	!(pinArray[j] instanceof InOutPin && ((InOutPin)pinArray[j]).isOutput())) {
                                    	continue;
                                    }
                                    outP = pinArray[j];
                                    outPS = outP.getSignal();
                                    outPS.getStrength();
                                }
                            }
                        }
                    }
                    break;
                default:
                    System.err.println(
                    	"ERROR: Signal with invalid force (" + outPinSignal.getStrength() +").");
            }
        }

        if (strongValue == -1) {
            if (weakValue == -1) value = -1;
        } else value = strongValue;

        // With no strong driver, the value and mask stay -1 and the strength is 0 or 1.
        broadcastSignal(new SSignal(strength, value, mask));

    }

    /**
     * A connection event broadcasts a signal to all pins that constitute the connection.
     * @param signal the incoming signal.
     * @throws InsufficientPrecedenceException
     */
    public void broadcastSignal(SSignal signal) throws InsufficientPrecedenceException {
        // The stored last signal is overwritten in place, and that same instance is passed to
        // every pin.
        fLastBroadcastedSignal.set(signal.getStrength(), signal.getValue(), signal.getMask());
        Pin[] pinArray = getPins();
        for(int idx = 0; idx < pinArray.length; idx++){
            pinArray[idx].updateSignal(fLastBroadcastedSignal);
        }
    }

    /**
     * Lanza el proceso de actualización del valor de la conexión.
     * El algoritmo es el siguiente:
     * La señal a propagar inicialmente es nula.
     * Se comienza a recorrer la secuencia de pines de la conexión.
     * Si el pin en cuestión es de entrada, se continua al próximo pin.
     * Si el pin en cuestión es de salida
     * 		Si la señal se encuentra sin asignar, se asigna la señal que emite el pin en cuestión. Se sigue al proximo pin.
     * 		Si la señal estaba asignada, se la combina con la emitida por el pin en cuestión.
     * Se propaga la señal a todos los pines de la conexión.
     * @throws SException
     */
    @Override
    public void update() throws SException {
    	updateStartingWithSignal(new SSignal());
    }

    /**
     * @return Ultima señal que entrego el conector.
     */
	public SSignal getLastBroadcastedSignal() {
		return fLastBroadcastedSignal;
	}

    /**
     * @return Ultimo valor que entrego el conector.
     */
    @Override
    public int getLastSignal(){
    	// Null only before initTransientData has run.
    	if (fLastBroadcastedSignal == null) return -1;
        return fLastBroadcastedSignal.getValue();
    }

    /**
     * Selecciona la posición del pin emisor de la señal y agenda una operación
     * setModified de la conexión para el tiempo de simulación dado (delay).
     * @param caller pin que emitió la señal.
     * @param delay retraso de la señal.
     */
    public void setDelayedModify(Element caller, int delay){
    	Pin[] pinArray = getPins();
        int i=0;
        while(i < pinArray.length && !pinArray[i].sameAs(caller)) i++;
        if (i < pinArray.length)
            fSimulator.addEvent(delay, i, this);
    }

    /**
     * Cuando un evento en la secuencia agendada ejecuta este metodo, se produce la
     * llamada setModified de la conexión. idxPin es una identificación del pin emisor de la 
     * señal.
     * @param idxPin identificación del pin emisor de la señal.
     */
    @Override
    public void handleEvent(int idxPin) {
    	Pin[] pinArray = getPins();
        try {
            // The index is only meaningful if the pin list has not changed since setDelayedModify
            // scheduled the event.
            setModified(pinArray[idxPin]);
        } catch(InsufficientPrecedenceException ex) {
        	fSimulator.dbgMsg(ex.toString());
        }
    }
}
