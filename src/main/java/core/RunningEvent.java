/*
 * Runs perform when started as a task or by an alarm, until disable switches it off.
 */
package core;

public abstract class RunningEvent implements Runnable, IAlarmable {

	boolean	enable	= true;

	public void disable() {
		this.enable = false;
	}

	public void run() {
		if (this.enable) {
			this.perform();
		}
	}

	public void execute() { // Alarms

		this.run();

	}

	protected abstract void perform();

}
