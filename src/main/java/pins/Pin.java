package pins;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModule;

import connections.Connection;

import core.Component;
import core.IPinRun;
import core.IValue;
import core.InsufficientPrecedenceException;
import core.Module;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;
import core.SSignalConflictException;

import gef.GraphModule;
import gef.GraphPin;

import java.io.IOException;

/**
 * Base of all pins. fSignalValue -1 means the value is unknown or undriven. fTime is the
 * simulation time of the last change.
 */
public abstract class Pin extends Component implements IValue {
	private static final String FIELD_PIN_START_BIT = "pinStartBit";
	private static final String FIELD_CONN_START_BIT = "connStartBit";
	private static final String FIELD_PIN_SIDE = "pinSide";
	private static final String FIELD_PIN_SHAPE = "pinShape";
	private static final String FIELD_PIN_CONN_ID = "pinConnectionID";
	
	/**Maybe it is good idea to pass this values through constructor?*/
	public static enum Shape { RECT, CIRCLE };
	public static enum Side { LEFT, RIGHT };
	
	protected int fFirstBit;
	protected int fFirstConnectionBit;
	protected Side pinSide;
	protected Shape pinShape;
	
	protected Connection fConnection;	
	protected GraphPin graphPin;
	protected int fSignalMask;
	protected int fSignalValue;
	protected int nextSignalValue;
	protected long fTime;
	protected boolean strongAwarness;
	protected boolean fActive;
	protected IPinRun pinRun;	
	
	public Pin(Module container, String name, int nBits, Side side, Shape shape, IPinRun pRun)	{
		super(container, name, nBits);
		fFirstBit = 0;
		fFirstConnectionBit = 0;
		setSide(side);
		setShape(shape);
		this.pinRun = pRun;
		setSConnection(null);
	}
	
	public Pin(Module container, SJsonParser jParser) throws IOException, SJsonParserException	{
		super(container, jParser);
		this.pinRun = null;
		setStartBit(jParser.readIntField(FIELD_PIN_START_BIT));
		setStartConnectionBit(jParser.readIntField(FIELD_CONN_START_BIT));
		setSide(Side.valueOf(jParser.readStringField(FIELD_PIN_SIDE)));
		setShape(Shape.valueOf(jParser.readStringField(FIELD_PIN_SHAPE)));
		int connectionID = jParser.readIntField(FIELD_PIN_CONN_ID);
		// -1 is the sentinel written by savePersistentData for no connection. Otherwise the
		// connection with this ID must already be registered with simulatorController before this
		// pin is read.
		if(connectionID == -1)	{setSConnection(null);} else	{simulatorController.getConnection(connectionID).connectPin(this);}
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException	{
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_PIN_START_BIT, getStartBit());
		jGen.writeNumberField(FIELD_CONN_START_BIT, getStartConnectionBit());
		jGen.writeStringField(FIELD_PIN_SIDE, getSide().toString());
		jGen.writeStringField(FIELD_PIN_SHAPE, getShape().toString());
		if(getSConnection() == null)	{jGen.writeNumberField(FIELD_PIN_CONN_ID, -1);} else	{jGen.writeNumberField(FIELD_PIN_CONN_ID, getSConnection().getElementID());}
	}
	
	@Override
	protected void initTransientData()	{
		super.initTransientData();
		this.graphPin = null;
		this.fSignalMask = 0;
		this.fSignalValue = -1;
		this.nextSignalValue = -1;
		this.fTime = -1;
		this.strongAwarness = false;
		this.fActive = true;
	}
	
	@Override
	public void resetSim()	{
		super.resetSim();
		// Leave the simulator's modified list before clearing the flag; otherwise the list keeps
		// an entry for a pin that no longer reports itself modified.
		if (fSimulator != null && getFModified()) {
			fSimulator.removeModifiedElement(this);
		}
		this.setFModified(false);
		this.fSignalValue = -1;
		this.nextSignalValue = -1;
		this.fTime = -1;
		this.strongAwarness = false;
		this.fActive = true;
		
	}
	
	@Override
	public void setContainerModule(Module container)	{
		super.setContainerModule(container);
		container.addPin(this);
	}
	
	public GraphPin getNewGraphPin(GraphModule graphModuleContainer)	{
		graphPin = new GraphPin(graphModuleContainer, this);
		return graphPin;
	}
	
	public GraphPin getGraphPin()	{
		return graphPin;
	}
	
	public void setGraphPin(GraphPin graphPin)	{
		this.graphPin = graphPin;
	}
	
	/**Default Pin precedence. */
	@Override
	public int getEvaluationPrecedence()	{
		return 2;
	}
	
	public Pin setPinRun(IPinRun pinRun)	{
		this.pinRun = pinRun;
		return this;
	}
	
	@Override
	public void changeElementNBits(int nBits)	{
		super.changeElementNBits(nBits);
		if(fConnection != null)	{fConnection.updateConnectionWidth();}
	}
	
	/**First bit of the pin that is linked to the connection. */
	public int getStartBit()	{
		return fFirstBit;
	}
	
	/**
	 * Example: a 4-bit pin with start bit 3 needs a connection of at least 7 bits.
	 */
	public int getRequiredConnectionNBits()	{
		return getElementNBits() + fFirstBit;
	}
	
	public int getStartConnectionBit()	{
		return fFirstConnectionBit;
	}
	
	/**32 is max for Pin because of int representation*/
	public int getMaxLinkBits()	{
		return 32;
	}
	
	public int getMinLinkBits()	{
		return 1;
	}
	
	public Side getSide()	{
		return pinSide;
	}
	
	public Shape getShape()	{
		return pinShape;
	}
	
	public void setSide(Side side)	{
		pinSide =  side;
	}
	
	public void setShape(Shape shape)	{
		pinShape = shape;
	}
	
	public Pin setRectangle()	{
		this.setShape(Shape.RECT);
		return this;
	}
	
	public Pin setCircle()	{
		this.setShape(Shape.CIRCLE);
		return this;
	}
	
	public void setStartBit(int newStartBit)	{
		fFirstBit = newStartBit;
	}
	
	public void setStartConnectionBit(int newStartBit)	{
		fFirstConnectionBit = newStartBit;
	}
	
	public Connection getSConnection()	{
		return fConnection;
	}
	
	public void setSConnection(Connection conn)	{
		fConnection = conn;
		// Dropping the connection also drops both offsets, so the next connection starts aligned
		// at bit 0.
		if(conn == null)	{
			this.setStartBit(0);
			this.setStartConnectionBit(0);
		}
	}
	
	
	public void pinSpecificGuiUpdate(ConfGuiModule confGuiModule)	{
		//dummy method. Override to update specific pin components on ElementProperties GUI
	}
	/**Decides if the first bits of this pin changed. Override to also check Fixed status. */
	public boolean hasAnyChange(int pinFirstBit, int connectionFirstBit, String fixedToString)	{
		if(pinFirstBit == fFirstBit && connectionFirstBit == fFirstConnectionBit)	{return false;}		
		return true;
	}
	
	/**Updates pin data. Override on specific pin to update fixedToStatus*/
	public void updatePinData(int pinFirstBit, int connectionFirstBit, String fixedToString)	{
		fFirstBit = pinFirstBit;
		fFirstConnectionBit = connectionFirstBit;
	}
	
	public String getFixedToStatus()	{
		//dummy method, override to get String representation of Fixed status
		return null;
	}
	
	public void delete()	{
		containerModule.getGraphModule().removeGraphPin(graphPin);
		containerModule.removePin(this);
	}
	
	public void setStrongAwarness(boolean sa)	{
		strongAwarness = sa; 
	}
	
	public void setActive(boolean active)	{
		fActive = active;
	}	
	
	@Override
	public String toString()	{
		return new StringBuilder("P<").append(getName()).append(", ").append(getElementNBits()).toString();	 
	}
	
	
	protected boolean isValid(int signalValue)	{
		// The valid range is 0 to maxValueNBits inclusive, so -1 (unknown) is rejected.
		if (((0 <= signalValue) && (signalValue <= maxValueNBits()))) {return true;}
		return false;
		
	}
	protected int expands(int value, int nbits)	{
		// Keeps nbits+1 low bits; for example, nbits 3 gives mask 15.
		int mask = (1<<(nbits+1))-1;
		value &= mask;
		return value;
	}
	
	protected int contracts(int value, int nbits)	{
		int mask = (1<<(nbits+1))-1;
		value &= mask;
		return value;
	}
	
	/**
	 * <p>Converts value of connection to value. Remove bits according with pin').</p>
	 * <p>If sets work configuration is right, there can't be both bits offset</p>
	 */
	public int getConnToPinValue(int value)	{
		// Example: with fFirstBit 4 on a 4-bit pin, connection value 0xAB gives 0xA. With
		// fFirstConnectionBit 2, value 0b11 gives 0b1100. Only one offset should be non-zero; if
		// both are, the pin offset wins.
		if(fFirstBit > 0)	{
			return (value>>>fFirstBit)&maxValueNBits();
		} else if(fFirstConnectionBit > 0)	{
			return value<<fFirstConnectionBit;
		}
		return value;
	}
	
	/**
	 * <p>Converts value of pin to value of connection.
	 * <p>If both bit offsets are set, then pin's offset takes precedence</p>
	 * <p>If sets work configuration is right, there can't be both bits offset</p>
	 */
	public int getPinToConnValue(int value)	{
		// Inverse of getConnToPinValue. With fFirstBit 4, 0xA becomes 0xA0. With
		// fFirstConnectionBit 2, 0b1100 becomes 0b11.
		if(fFirstBit > 0)	{
			return value<<fFirstBit;
		} else if(fFirstConnectionBit > 0)	{
			return value>>>fFirstConnectionBit;
		}
		return value;
	}
	
	/**Create proper mask according place where pin is connected*/
	public int getPinToConnMask()	{
		// Example: a 4-bit pin at start bit 4 gives mask 0xF0.
		return getPinToConnValue(this.maxValueNBits());
	}
	
	public int getSignalValue() throws SSignalConflictException	{
		// The value is fetched lazily from the connection. Strength 0 or no broadcast yet leaves
		// it at -1 and the mask at 0.
		if(fSignalValue == -1 && fConnection != null)	{
			SSignal signal = fConnection.getLastBroadcastedSignal();
			fSignalValue = (signal==null || signal.getStrength() == 0) ? -1 : getConnToPinValue(signal.getValue());
			fSignalMask = (signal==null || signal.getStrength() == 0) ? 0 : getConnToPinValue(signal.getMask());
		}
		// A random value within the pin width is returned, so repeated reads of an unknown pin may
		// differ.
		if(fSignalValue == -1)	{return (int)(Math.random()*(maxValueNBits()+1));} //generate random if unknown
		return fSignalValue & maxValueNBits();
	}
	
	/**for pin use only*/
	public void setDelayedSignalValue(int signalValue, int delay) throws SSignalConflictException	{
		if(this.fSimulator == null)	{return;} //to avoid null exp. from drawing with pin and do nothing
		if (isValid(signalValue)) {
			// A value equal to the last scheduled one is not queued again. The invalid branch
			// leaves nextSignalValue unchanged.
			if(signalValue != nextSignalValue)	{
				this.fSimulator.addEvent(delay, signalValue, this);
				nextSignalValue = signalValue;
			}
		} else {//if not valid create TimeEvent with -1 value. This event will remove all particular Events in simulator.
			this.fSimulator.addEvent(delay, -1, this);
		}
	}
	
	/**Force delay signal even if this next signal TValue should be the same. It is required in case that there is a change from other source of value (e.g. PULLUP PullDOWN pins)*/
	public void forceDelayedSignalValue(int signalValue, int delay)	{
		// Skips the duplicate check. Invalid values or no simulator are silently dropped.
		if (isValid(signalValue) && fSimulator != null) {
			this.fSimulator.addEvent(delay, signalValue, this);
			nextSignalValue = signalValue;
		}
	}

	/**Makes sense only right after update*/
	public boolean isChanged()	{
		// Needs a non-null fSimulator. It is true only when the value changed at the current
		// simulation time.
		if(fTime == fSimulator.getTime())	{return true;}
		return false;
	}
	
	public abstract SSignal getSignal();
	
	protected void modify(Module mod, int value) throws InsufficientPrecedenceException	{
		// A pinRun callback replaces marking the container modified; the two never both happen.
		if(pinRun != null)	{
			pinRun.run(value);
		} else	{
			mod.setModified(this);
		}
		
	}
	
	protected void changeValue(int v) throws InsufficientPrecedenceException	{
		// fTime advances even when the pin is inactive or the module is disabled, so isChanged can
		// be true without the module being notified.
		fTime = fSimulator.getTime();
		Module mod = getContainerModule();
		if (fActive && (mod != null && mod.isEnable())) {
			modify(mod, v);
		}
	}
	
	public void updateSignal(SSignal signal) throws InsufficientPrecedenceException	{		
		int v, mask;
		// Strength 0 means nobody drives the connection, which is stored as -1 just like after a
		// reset.
		if(signal.getStrength() == 0)	{
			v = -1; //conn value
			mask = 0;
		} else	{
			v = getConnToPinValue(signal.getValue());
			mask = getConnToPinValue(signal.getMask());
		}		
		// An unchanged value returns early, so fTime and the module are left untouched.
		if (fSignalValue == v) {
			return;	
		}
		fSignalValue = v;
		fSignalMask = mask;
		changeValue(v);
	}
	
	/**
	* Delayed signal evaluation occurs here.
	* Stores the new pin value, notifies the container if strongly aware and marks the connection as modified.
	*/
	@Override
	public void handleEvent(int signalValue)	{
		fSignalValue = signalValue;
		fTime = fSimulator.getTime();
		try {
			// Only strongly aware pins notify their container; the connection is always marked.
			// Precedence failures are only logged.
			if(strongAwarness)	{if(getContainerModule() != null)	{modify(getContainerModule(), signalValue);}}
			if (fConnection != null) {				
				fConnection.setModified(this);
			}
		} catch (InsufficientPrecedenceException ex)	{
			fSimulator.dbgMsg(ex.toString());
		}		
	}
	
	@Override
	public void update() throws SException	{
		//intentionally does nothing because of strongAwarness of Pin. When Pin changes whole container should be updated (setModified())
	}
	
	@Override
	public int getLastSignal()	{
		return fSignalValue;
	}
	
	public long lastTimeChanged()	{
		return fTime;
	}
}
