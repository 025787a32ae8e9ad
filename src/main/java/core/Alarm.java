package core;

/**
 * One-shot wall-clock timer: once started, waits the given number of milliseconds in its own
 * thread and then executes its target.
 */
public class Alarm extends Thread {

	private final int delay;
	private final IAlarmable target;

	public Alarm(int delay, IAlarmable target) {
		this.delay = delay;
		this.target = target;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			sleep(delay);
		} catch (InterruptedException e) {
			return;
		}
		target.execute();
	}
}
