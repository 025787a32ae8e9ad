package pins;

import core.IPinRun;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;
import core.SSignalConflictException;

import java.io.IOException;

/**
 * <p>Pin which is connected to PullDown resistor.
 * <p>If nobody drives the line, its value is pulled to 0.
 */
public final class PullDownInPin extends InPin	{
	
	public PullDownInPin(Module container, String name, int nbits, Side side, Shape shape, IPinRun pRun)	{
		super(container, name, nbits, side, shape, pRun);
	}
	
	public PullDownInPin(Module container, String name, int nbits)	{
		this(container, name, nbits, Side.LEFT, Shape.RECT, null);
	}
	
	public PullDownInPin(Module container, String name, int nbits, Side side)	{
		this(container, name, nbits, side, Shape.RECT, null);
	}
	
	public PullDownInPin(Module container, String name, int nbits, Shape shape)	{
		this(container, name, nbits, Side.LEFT, shape, null);
	}
	
	public PullDownInPin(Module container, String name, int nbits, Side side, Shape shape)	{
		this(container, name, nbits, side, shape, null);
	}
	
	
	public PullDownInPin(Module container, String name, int nbits, IPinRun pRun)	{
		this(container, name, nbits, Side.LEFT, Shape.RECT, pRun);
	}
	
	public PullDownInPin(Module container, SJsonParser jParser) throws IOException, SJsonParserException	{
		super(container, jParser);
	}
	
	
	/*Signal is replaced with 0 in case of conflict*/
	@Override
	public int getSignalValue() throws SSignalConflictException	{	
		if(fSignalValue == -1 && fConnection != null)	{
			SSignal signal = fConnection.getLastBroadcastedSignal();
			fSignalValue = (signal==null || signal.getStrength() == 0) ? -1 : getConnToPinValue(signal.getValue());
			fSignalMask = (signal==null || signal.getStrength() == 0) ? 0 : getConnToPinValue(signal.getMask());
		}
		// When no driver resolves the value, it reads as 0 instead of a random one.
		if(fSignalValue == -1)	{return 0;}
		return fSignalValue;
	}
	
	@Override
	public SSignal getSignal()	{
		// Drives 0 on this pin's bits in connection position at strength 1, below the 2 used by
		// TristateOutPin's active output.
		return new SSignal(1, 0x0, getPinToConnMask());
	}	
}
