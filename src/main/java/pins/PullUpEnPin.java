package pins;

import core.IPinRun;
import core.InsufficientPrecedenceException;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignal;
import core.SSignalConflictException;

import java.io.IOException;

/**
 * <p>Pin which is connected to PullUp resistor.
 * <p>In case that nobody uses tri-state, signal is pulled high and equals all '1' value.
 */
public class PullUpEnPin extends InPin	{
	public PullUpEnPin(Module container, String name, int nbits, Side side, Shape shape, IPinRun pRun)	{
		super(container, name, nbits, side, shape, pRun);
	}
	
	public PullUpEnPin(Module container, String name, int nbits)	{
		this(container, name, nbits, Side.LEFT, Shape.RECT, null);
	}
	
	public PullUpEnPin(Module container, String name, int nbits, Side side)	{
		this(container, name, nbits, side, Shape.RECT, null);
	}
	
	public PullUpEnPin(Module container, String name, int nbits, Shape shape)	{
		this(container, name, nbits, Side.LEFT, shape, null);
	}
	
	public PullUpEnPin(Module container, String name, int nbits, Side side, Shape shape)	{
		this(container, name, nbits, side, shape, null);
	}
	
	public PullUpEnPin(Module container, String name, int nbits, IPinRun pRun)	{
		this(container, name, nbits, Side.LEFT, Shape.RECT, pRun);
	}
	
	public PullUpEnPin(Module container, SJsonParser jParser) throws IOException, SJsonParserException	{
		super(container, jParser);
	}
	
	@Override
	public SSignal getSignal()	{
		// Value equals mask, so every pin bit reads high at its connection position; a 4-bit pin
		// at start bit 4 gives 0xF0 for both.
		return new SSignal(1, getPinToConnMask(), getPinToConnMask());
	}
	
	/**If pin is active value is updated, even if the container is not enabled; nothing otherwise*/
	@Override
	protected void changeValue(int v) throws InsufficientPrecedenceException	{
		// Unlike Pin.changeValue, the container's enable state is not checked, so a disabled
		// module is still notified.
		fTime = fSimulator.getTime();
		Module mod = getContainerModule();
		if (fActive && mod != null ) {
			modify(mod, v);
		}
	}
	
	/*Signal is replaced with '1' in case of conflict*/
	@Override
	public int getSignalValue() throws SSignalConflictException	{
		if(fSignalValue == -1 && fConnection != null)	{
			SSignal signal = fConnection.getLastBroadcastedSignal();
			fSignalValue = (signal==null || signal.getStrength() == 0) ? -1 : getConnToPinValue(signal.getValue());
			fSignalMask = (signal==null || signal.getStrength() == 0) ? 0 : getConnToPinValue(signal.getMask());
		}
		// Unknown falls back to the pull-up signal's value. Unlike Pin, the stored value is
		// returned without masking to the pin width.
		if(fSignalValue == -1)	{return getSignal().getValue();}
		return fSignalValue;
	}
}
