package core;

/**
 * Target of an {@link Alarm}: executed when the alarm goes off.
 */
public interface IAlarmable {
	public void execute();
}
