package modules.train;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

import modules.ModuleTrainTrack;

/**
 * The on-screen 2D train track of a train track module. Its trains run in real time once given a
 * speed, and every sensor they come over or leave queues a SensorEvent and marks the module as
 * modified, so that the module raises its interrupt. Run it on the Swing thread to show the window
 * and redraw the track.
 */
public class Controller extends JFrame implements Runnable {

	private static final long serialVersionUID = 1L;

	/** Milliseconds between two moves of the trains. */
	private static final int TICK_PERIOD = 40;

	public final Track track;

	private final ModuleTrainTrack module;
	private final Timer timer;
	private long lastTick;

	public Controller(ModuleTrainTrack module) throws Train.VehiclePlacementException {
		super(module.getName() + ": 2D track");
		this.module = module;
		track = new Track();
		// Started by the first speed given; until then nothing can move.
		timer = new Timer(TICK_PERIOD, e -> tick());
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		getContentPane().add(new TrackPanel());
		pack();
		setLocationRelativeTo(null);
	}

	private void tick() {
		long now = System.nanoTime();
		double dt = (lastTick == 0) ? 0 : Math.min((now - lastTick) / 1e9, 0.2);
		lastTick = now;
		if (track.step(dt))
			module.setModified();
		repaint();
	}

	/**
	 * Shows the window and redraws the track.
	 */
	@Override
	public void run() {
		if (!isVisible())
			setVisible(true);
		repaint();
	}

	@Override
	public void dispose() {
		timer.stop();
		super.dispose();
	}

	/**
	 * Sets the speed of a train, in pixels per second; reverse runs it backward.
	 */
	public void updateSpeed(int trainId, int speed, boolean reverse) {
		synchronized (track) {
			Train train = track.trains.get(trainId);
			if (train != null)
				train.targetSpeed = reverse ? -speed : speed;
		}
		if (!timer.isRunning())
			timer.start();
	}

	public void changeTrafficLightToColor(int lightId, Color color) {
		synchronized (track) {
			Track.Light light = track.lights.get(lightId);
			if (light != null)
				light.color = color;
		}
	}

	public void pullElementTowardFirstPosition(int elementId) {
		setElementPosition(elementId, 0);
	}

	public void pullElementTowardLastPosition(int elementId) {
		setElementPosition(elementId, 1);
	}

	private void setElementPosition(int elementId, int position) {
		synchronized (track) {
			Track.Element element = track.elements.get(elementId);
			if (element != null)
				element.position = position;
		}
	}

	/**
	 * With physics on, trains speed up and slow down gradually instead of at once.
	 */
	public void togglePhysics(boolean on) {
		synchronized (track) {
			track.physics = on;
		}
	}

	/**
	 * Draws the track.
	 */
	private class TrackPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		TrackPanel() {
			setPreferredSize(new Dimension(720, 420));
			setBackground(new Color(205, 230, 190));
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			super.paintComponent(graphics);
			Graphics2D g = (Graphics2D) graphics.create();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// the road crossing the upper side of the loop
			g.setColor(new Color(150, 150, 150));
			g.fillRect(340, 0, 20, 130);
			synchronized (track) {
				g.setStroke(new BasicStroke(5));
				g.setColor(Color.darkGray);
				for (Track.Segment s : track.segments)
					g.draw(s.path(0, s.length()));
				// the branch each switch is set to, from the switch
				g.setStroke(new BasicStroke(2));
				for (Map.Entry<Integer, Track.Element> e : track.elements.entrySet()) {
					int branch = e.getValue().branches[e.getValue().position];
					Track.Segment s = track.segments.get(branch >> 1);
					g.setColor(Color.white);
					g.draw(((branch & 1) == 0) ? s.path(0, 35) : s.path(s.length() - 35, s.length()));
					Point2D p = point(e.getValue().trunk, 0);
					g.setColor(Color.black);
					g.drawString("S" + e.getKey(), (int) p.getX() - 6, (int) p.getY() + 22);
				}
				StringBuilder status = new StringBuilder();
				for (Train t : track.trains.values()) {
					g.setStroke(new BasicStroke(11, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
					g.setColor(t.color);
					for (double[] s : track.occupied(t))
						g.draw(track.segments.get((int) s[0]).path(s[1], s[2]));
					int head = t.route.get(t.route.size() - 1);
					Point2D p = point(head, t.headOffset);
					g.setColor(Color.black);
					g.fillOval((int) p.getX() - 4, (int) p.getY() - 4, 8, 8);
					g.drawString("T" + t.id, (int) p.getX() + 8, (int) p.getY() + 4);
					status.append("T").append(t.id).append(": ").append(Math.round(t.speed)).append("   ");
				}
				g.setStroke(new BasicStroke(1));
				for (Map.Entry<Integer, double[]> e : track.sensors.entrySet()) {
					Point2D p = track.segments.get((int) e.getValue()[0]).point(e.getValue()[1]);
					boolean covered = track.trains.values().stream().anyMatch(t -> t.sensorsCovered.contains(e.getKey()));
					g.setColor(covered ? Color.yellow : Color.white);
					g.fillRect((int) p.getX() - 4, (int) p.getY() - 4, 8, 8);
					g.setColor(Color.black);
					g.drawRect((int) p.getX() - 4, (int) p.getY() - 4, 8, 8);
					g.drawString(String.valueOf(e.getKey()), (int) p.getX() + 6, (int) p.getY() - 6);
				}
				for (Map.Entry<Integer, Track.Light> e : track.lights.entrySet()) {
					Track.Light l = e.getValue();
					g.setColor(l.color);
					g.fillOval(l.x - 7, l.y - 7, 14, 14);
					g.setColor(Color.black);
					g.drawOval(l.x - 7, l.y - 7, 14, 14);
					g.drawString(String.valueOf(e.getKey()), l.x + 9, l.y + 5);
				}
				g.drawString(status + "physics " + (track.physics ? "on" : "off"), 10, getHeight() - 10);
			}
			g.dispose();
		}

		/** The point at a distance into a traversal. */
		private Point2D point(int traversal, double offset) {
			Track.Segment s = track.segments.get(traversal >> 1);
			return s.point(((traversal & 1) == 0) ? offset : s.length() - offset);
		}
	}
}
