/*
 * Output pin that can release its connection: it starts each run in tristate, drives its stored
 * value at strength 2 only once switched on, and asks the connection to re-evaluate after a delay
 * when switched back off.
 */
package pins;

import core.IPinRun;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;

import java.io.IOException;

public final class TristateOutPin extends OutPin {
	/**
	 * True while driving; false means tristate.
	 */
	private boolean isOn;
	
	public TristateOutPin(Module container, String name, int nbits, Side side, Shape shape, IPinRun pRun)	{
		super(container, name, nbits, side, shape, pRun);
	}
	
	public TristateOutPin(Module container, String name, int nbits)	{
		this(container, name, nbits, Side.RIGHT, Shape.RECT, null);
	}
	
	public TristateOutPin(Module container, String name, int nbits, Side side)	{
		this(container, name, nbits, side, Shape.RECT, null);
	}
	
	public TristateOutPin(Module container, String name, int nbits, Shape shape)	{
		this(container, name, nbits, Side.RIGHT, shape, null);
	}
	
	public TristateOutPin(Module container, String name, int nbits, Side side, Shape shape)	{
		this(container, name, nbits, side, shape, null);
	}
	
	public TristateOutPin(Module container, String name, int nbits, IPinRun pRun)	{
		this(container, name, nbits, Side.RIGHT, Shape.RECT, pRun);
	}
	
	public TristateOutPin(Module container, SJsonParser jParser) throws IOException, SJsonParserException	{
		super(container, jParser);
	}
	
	@Override
	protected void initTransientData()	{
		super.initTransientData();
		isOn = false;
	}
	
	@Override
	public void resetSim()	{
		super.resetSim();
		this.isOn = false;
	}
	
	public void setModeActive()	{
		if(!isOn)	{
			isOn = true;
			if(fConnection != null)	{
				// Adopting the connection's last signal as both current and next value keeps a
				// later delayed set of that same value from scheduling an event.
				fSignalValue = fConnection.getLastSignal();
				nextSignalValue = fSignalValue;
			}
		}
	}
	
	public void setTristate(int delay)	{
		if(isOn)	{
			isOn = false;
			// The connection is told to re-evaluate after the delay, since this driver is
			// withdrawn.
			if(fConnection != null)	{fConnection.setDelayedModify(this, delay);}
		}
	}
	
	public boolean isTristate()	{
		return !isOn;
	}
	
	@Override
	public SSignal getSignal()	{
		if(isOn)	{
			// Even when on, an unknown value of -1 sends the no-argument SSignal, as in tristate.
			if(fSignalValue == -1)	{return new SSignal();}
			return new SSignal(2, getPinToConnValue(fSignalValue), getPinToConnMask());
		}
		return new SSignal();
	}

}
