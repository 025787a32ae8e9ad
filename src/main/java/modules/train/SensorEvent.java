package modules.train;

/**
 * A sensor of the 2D track raised as a train passes it: when the train comes over the sensor, and
 * again (removed) when it has left it.
 */
public class SensorEvent {

	private final int sensorId;
	private final int trainId;
	private final boolean forward;
	private final boolean removed;

	/**
	 * @param forward whether the train was running forward (not reversed) over the sensor
	 * @param removed whether the train has left the sensor
	 */
	public SensorEvent(int sensorId, int trainId, boolean forward, boolean removed) {
		this.sensorId = sensorId;
		this.trainId = trainId;
		this.forward = forward;
		this.removed = removed;
	}

	public int getSensorId() {
		return sensorId;
	}

	public int getTrainId() {
		return trainId;
	}

	public boolean isForwardSensor() {
		return forward;
	}

	public boolean wasRemoved() {
		return removed;
	}

	@Override
	public String toString() {
		return "sensor " + sensorId + (removed ? " left by" : " reached by") + " train " + trainId
				+ (forward ? " (forward)" : " (backward)");
	}
}
