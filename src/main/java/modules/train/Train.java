package modules.train;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A train on the 2D track. It lies along a route of segment traversals, from its tail to its head
 * (the engine); each traversal is the code of the segment end it is entered by (see Track).
 */
public class Train {

	/** The speed, in pixels per second, a train runs at when given the highest speed. */
	public static int topSimulatorSpeed = 120;

	/** Speed change per second while physics is on, in pixels per second. */
	static final double ACCELERATION = 60;

	final int id;
	final Color color;
	final double length;

	/** Segment traversals from the tail to the head. */
	final ArrayList<Integer> route = new ArrayList<Integer>();
	/** Distances from the entry of the tail traversal to the tail, and of the head one to the head. */
	double tailOffset, headOffset;

	/** Signed speeds: negative runs the train backward. */
	double speed, targetSpeed;

	/** Sensors the train lies over. */
	Set<Integer> sensorsCovered = new HashSet<Integer>();

	Train(int id, Color color, double length) {
		this.id = id;
		this.color = color;
		this.length = length;
	}

	/**
	 * Brings the speed to the target one, at once or, with physics, by the acceleration of dt
	 * seconds.
	 */
	void accelerate(boolean physics, double dt) {
		double step = physics ? ACCELERATION * dt : Double.MAX_VALUE;
		speed = (Math.abs(targetSpeed - speed) <= step) ? targetSpeed
				: speed + Math.signum(targetSpeed - speed) * step;
	}

	/**
	 * A vehicle that cannot be put where it was asked to be.
	 */
	public static class VehiclePlacementException extends Exception {

		private static final long serialVersionUID = 1L;

		public VehiclePlacementException(String message) {
			super(message);
		}
	}
}
