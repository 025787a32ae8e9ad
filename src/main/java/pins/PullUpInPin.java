/*
 * Input pin tied to a pull-up: it offers the connection a strength 1 signal with all its bits set,
 * and reads as that all-ones pattern when no driver gives a known value.
 */
package pins;

import core.IPinRun;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;
import core.SSignalConflictException;

import java.io.IOException;

public final class PullUpInPin extends InPin {

	public PullUpInPin(Module container, String name, int nbits, Side side, Shape shape, IPinRun pRun)	{
		super(container, name, nbits, side, shape, pRun);
	}
	
	public PullUpInPin(Module container, String name, int nbits)	{
		this(container, name, nbits, Side.LEFT, Shape.RECT, null);
	}
	
	public PullUpInPin(Module container, String name, int nbits, Side side)	{
		this(container, name, nbits, side, Shape.RECT, null);
	}
	
	public PullUpInPin(Module container, String name, int nbits, Shape shape)	{
		this(container, name, nbits, Side.LEFT, shape, null);
	}
	
	public PullUpInPin(Module container, String name, int nbits, Side side, Shape shape)	{
		this(container, name, nbits, side, shape, null);
	}
	
	
	public PullUpInPin(Module container, String name, int nbits, IPinRun pRun)	{
		this(container, name, nbits, Side.LEFT, Shape.RECT, pRun);
	}
	
	public PullUpInPin(Module container, SJsonParser jParser) throws IOException, SJsonParserException	{
		super(container, jParser);
	}
	
	/**
	 * Value and mask both equal the pin's full mask at its connection offset, e.g. 0x3C for a 0xF
	 * mask and start bit 2.
	 */
	@Override
	public SSignal getSignal()	{
		return new SSignal(1, getPinToConnMask(), getPinToConnMask());
	}
	
	/*Signal is replaced with '1' in case of conflict*/
	@Override
	public int getSignalValue() throws SSignalConflictException	{
		// A cached -1 means unknown; a missing or zero-strength broadcast keeps it unknown.
		if(fSignalValue == -1 && fConnection != null)	{
			SSignal signal = fConnection.getLastBroadcastedSignal();
			fSignalValue = (signal==null || signal.getStrength() == 0) ? -1 : getConnToPinValue(signal.getValue());
			fSignalMask = (signal==null || signal.getStrength() == 0) ? 0 : getConnToPinValue(signal.getMask());
		}
		// Unlike Pin, an unknown value yields the pulled-up pattern, and known values are not
		// masked to the pin width.
		if(fSignalValue == -1)	{return getSignal().getValue();}
		return fSignalValue;
	}

}
