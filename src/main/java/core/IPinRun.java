package core;

/**
 * Action a pin runs, in place of marking its module modified, when its signal changes.
 */
public interface IPinRun {
	public void run(int signalValue);
}
