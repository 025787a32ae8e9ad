package modules.train;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The 2D track: an oval loop, run clockwise when forward, with a passing siding on its lower side
 * between two switches (elements 0 and 1, first position the main line, last the siding), a
 * road crossing on its upper side, traffic lights 0 to 3, cross road lights 8 and 9, sensors 0 to
 * 6 and two trains.
 * <p>
 * Each segment is a polyline; its two ends are coded segment*2 (start) and segment*2+1 (end). A
 * train runs through a segment entered by one end and left by the other (that code ^ 1).
 */
public class Track {

	/** The longest move of a train at a time, in pixels. */
	private static final double MAX_STEP = 10;

	// Segments
	static final int TOP = 0, RIGHT = 1, LOWER_RIGHT = 2, MAIN = 3, SIDING = 4, LOWER_LEFT = 5, LEFT = 6;

	/** Sensor events not yet read, oldest first. */
	public final SensorEventQueue sensorEventQueue = new SensorEventQueue();

	final List<Segment> segments = new ArrayList<Segment>();
	final Map<Integer, Element> elements = new TreeMap<Integer, Element>();
	final Map<Integer, Light> lights = new TreeMap<Integer, Light>();
	final Map<Integer, double[]> sensors = new TreeMap<Integer, double[]>();
	final Map<Integer, Train> trains = new TreeMap<Integer, Train>();
	boolean physics;

	/** The segment end each end is joined to, for the ends that are not at a switch. */
	private final int[] joined;

	Track() throws Train.VehiclePlacementException {
		segments.add(new Segment(150, 60, 550, 60));
		segments.add(Segment.arc(550, 200, 140, -90, 90));
		segments.add(new Segment(550, 340, 480, 340));
		segments.add(new Segment(480, 340, 220, 340));
		segments.add(new Segment(480, 340, 450, 300, 250, 300, 220, 340));
		segments.add(new Segment(220, 340, 150, 340));
		segments.add(Segment.arc(150, 200, 140, 90, 270));

		joined = new int[segments.size() * 2];
		join(TOP * 2 + 1, RIGHT * 2);
		join(RIGHT * 2 + 1, LOWER_RIGHT * 2);
		join(LOWER_LEFT * 2 + 1, LEFT * 2);
		join(LEFT * 2 + 1, TOP * 2);
		elements.put(0, new Element(LOWER_RIGHT * 2 + 1, MAIN * 2, SIDING * 2));
		elements.put(1, new Element(LOWER_LEFT * 2, MAIN * 2 + 1, SIDING * 2 + 1));

		lights.put(0, new Light(545, 360));
		lights.put(1, new Light(235, 360));
		lights.put(2, new Light(240, 285));
		lights.put(3, new Light(290, 40));
		lights.put(8, new Light(330, 30));
		lights.put(9, new Light(370, 90));

		sensors.put(0, new double[] { TOP, 100 });
		sensors.put(1, new double[] { TOP, 300 });
		sensors.put(2, new double[] { RIGHT, 220 });
		sensors.put(3, new double[] { LOWER_RIGHT, 35 });
		sensors.put(4, new double[] { MAIN, 130 });
		sensors.put(5, new double[] { SIDING, 150 });
		sensors.put(6, new double[] { LEFT, 220 });

		place(new Train(0, new Color(40, 90, 200), 60), TOP * 2, 180);
		place(new Train(1, new Color(230, 120, 20), 60), SIDING * 2, 220);
	}

	private void join(int end, int otherEnd) {
		joined[end] = otherEnd;
		joined[otherEnd] = end;
	}

	/**
	 * The end of another segment a train leaving by the given end enters by: at a switch, from the
	 * trunk to the branch it is set to, and from either branch to the trunk.
	 */
	int next(int end) {
		for (Element e : elements.values()) {
			if (e.trunk == end)
				return e.branches[e.position];
			if (e.branches[0] == end || e.branches[1] == end)
				return e.trunk;
		}
		return joined[end];
	}

	double length(int traversal) {
		return segments.get(traversal >> 1).length();
	}

	/**
	 * Puts a train with its head at the given distance into a traversal, lying back from there.
	 */
	void place(Train train, int traversal, double headOffset) throws Train.VehiclePlacementException {
		train.route.add(traversal);
		train.headOffset = headOffset;
		train.tailOffset = headOffset;
		moveTail(train, -train.length);
		for (Train other : trains.values())
			for (double[] a : occupied(train))
				for (double[] b : occupied(other))
					if (a[0] == b[0] && a[1] < b[2] && b[1] < a[2])
						throw new Train.VehiclePlacementException("train " + train.id + " would lie on train " + other.id);
		train.sensorsCovered = sensorsCovered(train);
		trains.put(train.id, train);
	}

	/**
	 * Moves the head of a train the given signed distance along the track, taking in the segments
	 * it reaches when going forward and giving up those it leaves when going backward.
	 */
	private void moveHead(Train t, double d) {
		t.headOffset += d;
		while (t.headOffset > length(t.route.get(t.route.size() - 1))) {
			t.headOffset -= length(t.route.get(t.route.size() - 1));
			t.route.add(next(t.route.get(t.route.size() - 1) ^ 1));
		}
		while (t.headOffset < 0) {
			t.route.remove(t.route.size() - 1);
			t.headOffset += length(t.route.get(t.route.size() - 1));
		}
	}

	private void moveTail(Train t, double d) {
		t.tailOffset += d;
		while (t.tailOffset < 0) {
			t.route.add(0, next(t.route.get(0)) ^ 1);
			t.tailOffset += length(t.route.get(0));
		}
		while (t.tailOffset > length(t.route.get(0))) {
			t.tailOffset -= length(t.route.get(0));
			t.route.remove(0);
		}
	}

	/**
	 * Runs the trains for dt seconds and queues an event for every sensor a train comes over or
	 * leaves. Returns whether any event was queued.
	 */
	synchronized boolean step(double dt) {
		boolean raised = false;
		for (Train t : trains.values()) {
			t.accelerate(physics, dt);
			// In steps shorter than a train, so that no sensor is jumped over
			int n = (int) Math.ceil(Math.abs(t.speed * dt) / MAX_STEP);
			double d = t.speed * dt / Math.max(n, 1);
			for (int i = 0; i < n; i++) {
				// The leading end moves first, so the route never runs out between the two ends.
				if (d > 0) {
					moveHead(t, d);
					moveTail(t, d);
				} else {
					moveTail(t, d);
					moveHead(t, d);
				}
				Set<Integer> covered = sensorsCovered(t);
				for (int sensor : sensors.keySet())
					if (covered.contains(sensor) != t.sensorsCovered.contains(sensor)) {
						sensorEventQueue.enqueue(new SensorEvent(sensor, t.id, d > 0, !covered.contains(sensor)));
						raised = true;
					}
				t.sensorsCovered = covered;
			}
		}
		return raised;
	}

	/**
	 * The stretches a train lies on, each as {segment, from, to} in the segment's own distances.
	 */
	List<double[]> occupied(Train t) {
		List<double[]> stretches = new ArrayList<double[]>();
		for (int i = 0; i < t.route.size(); i++) {
			int traversal = t.route.get(i);
			double len = length(traversal);
			double from = (i == 0) ? t.tailOffset : 0, to = (i == t.route.size() - 1) ? t.headOffset : len;
			stretches.add((traversal & 1) == 0 ? new double[] { traversal >> 1, from, to }
					: new double[] { traversal >> 1, len - to, len - from });
		}
		return stretches;
	}

	private Set<Integer> sensorsCovered(Train t) {
		Set<Integer> covered = new HashSet<Integer>();
		for (Map.Entry<Integer, double[]> sensor : sensors.entrySet())
			for (double[] s : occupied(t))
				if (s[0] == sensor.getValue()[0] && s[1] <= sensor.getValue()[1] && sensor.getValue()[1] <= s[2])
					covered.add(sensor.getKey());
		return covered;
	}

	/**
	 * The sensor events not yet read, oldest first; shared by the track and the simulation
	 * thread.
	 */
	public static class SensorEventQueue {

		private final LinkedList<SensorEvent> events = new LinkedList<SensorEvent>();

		synchronized void enqueue(SensorEvent event) {
			events.addLast(event);
		}

		public synchronized SensorEvent dequeue() {
			return events.removeFirst();
		}

		public synchronized boolean hasElements() {
			return !events.isEmpty();
		}

		public synchronized int getNumberOfEvents() {
			return events.size();
		}
	}

	/**
	 * A switch: its trunk end leads to one of its two branch ends, the first or the last position.
	 */
	static class Element {
		final int trunk;
		final int[] branches;
		int position;

		Element(int trunk, int firstBranch, int lastBranch) {
			this.trunk = trunk;
			this.branches = new int[] { firstBranch, lastBranch };
		}
	}

	static class Light {
		final int x, y;
		Color color = Color.gray;

		Light(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * A polyline, with the distance along it of each of its points.
	 */
	static class Segment {
		final double[] xs, ys, at;

		Segment(double... xy) {
			xs = new double[xy.length / 2];
			ys = new double[xy.length / 2];
			at = new double[xy.length / 2];
			for (int i = 0; i < xs.length; i++) {
				xs[i] = xy[2 * i];
				ys[i] = xy[2 * i + 1];
				at[i] = (i == 0) ? 0 : at[i - 1] + Math.hypot(xs[i] - xs[i - 1], ys[i] - ys[i - 1]);
			}
		}

		/** An arc, clockwise on the screen from one angle to the other, in degrees. */
		static Segment arc(double cx, double cy, double r, int fromDegrees, int toDegrees) {
			double[] xy = new double[2 * ((toDegrees - fromDegrees) / 5 + 1)];
			for (int i = 0; i < xy.length / 2; i++) {
				xy[2 * i] = cx + r * Math.cos(Math.toRadians(fromDegrees + 5 * i));
				xy[2 * i + 1] = cy + r * Math.sin(Math.toRadians(fromDegrees + 5 * i));
			}
			return new Segment(xy);
		}

		double length() {
			return at[at.length - 1];
		}

		Point2D point(double s) {
			int i = 1;
			while (i < at.length - 1 && at[i] < s)
				i++;
			double f = (s - at[i - 1]) / (at[i] - at[i - 1]);
			return new Point2D.Double(xs[i - 1] + f * (xs[i] - xs[i - 1]), ys[i - 1] + f * (ys[i] - ys[i - 1]));
		}

		/** The stretch between two distances along the segment. */
		Path2D path(double from, double to) {
			Path2D path = new Path2D.Double();
			Point2D p = point(from);
			path.moveTo(p.getX(), p.getY());
			for (int i = 0; i < at.length; i++)
				if (at[i] > from && at[i] < to)
					path.lineTo(xs[i], ys[i]);
			p = point(to);
			path.lineTo(p.getX(), p.getY());
			return path;
		}
	}
}
