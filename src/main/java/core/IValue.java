package core;

/**
 * An element whose last signal value can be read, e.g. by a breakpoint.
 */
public interface IValue {
	/**
	 * @return the last signal value, or -1 when it is unknown
	 */
	public int getLastSignal();
}
