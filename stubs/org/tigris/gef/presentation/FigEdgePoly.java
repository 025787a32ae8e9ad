/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

/** An edge drawn as a line through a list of points, the first and last at the ports. */
public class FigEdgePoly extends FigEdge {
	private static final int NEAR = 4;
	private final List<Point> points = new ArrayList<Point>();

	public FigEdgePoly() {
	}

	public void setPolygon(Polygon p) {
		points.clear();
		for (int i = 0; i < p.npoints; i++)
			points.add(new Point(p.xpoints[i], p.ypoints[i]));
	}

	public int getNumPoints() {
		return points.size();
	}

	/** Copies of the points, so callers may change them and hand them back with setPoints. */
	public Point[] getPoints() {
		Point[] copy = new Point[points.size()];
		for (int i = 0; i < copy.length; i++)
			copy[i] = new Point(points.get(i));
		return copy;
	}

	public void setPoints(Point[] ps) {
		points.clear();
		for (Point p : ps)
			points.add(new Point(p));
	}

	public Point getPoint(int i) {
		return new Point(points.get(i));
	}

	public int[] getXs() {
		int[] xs = new int[points.size()];
		for (int i = 0; i < xs.length; i++)
			xs[i] = points.get(i).x;
		return xs;
	}

	public int[] getYs() {
		int[] ys = new int[points.size()];
		for (int i = 0; i < ys.length; i++)
			ys[i] = points.get(i).y;
		return ys;
	}

	/** Moves the vertex named by the handle; called by the editor while it is dragged. */
	public void moveVertex(Handle h, int x, int y, boolean ov) {
		points.get(h.index).setLocation(x, y);
	}

	public void insertPoint(int i, int x, int y) {
		points.add(i, new Point(x, y));
	}

	/** The index of the vertex near the point, or -1. */
	public int vertexAt(int x, int y) {
		for (int i = 0; i < points.size(); i++)
			if (points.get(i).distance(x, y) <= NEAR + 1)
				return i;
		return -1;
	}

	/** The index i of the stretch from point i to point i+1 near the point, or -1. */
	public int segmentAt(int x, int y) {
		for (int i = 0; i + 1 < points.size(); i++) {
			Point a = points.get(i), b = points.get(i + 1);
			if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, x, y) <= NEAR)
				return i;
		}
		return -1;
	}

	@Override
	public boolean contains(int x, int y) {
		return segmentAt(x, y) >= 0;
	}

	@Override
	public Rectangle getBounds() {
		return new Polygon(getXs(), getYs(), points.size()).getBounds();
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = lineGraphics(g);
		g2.drawPolyline(getXs(), getYs(), points.size());
		g2.dispose();
	}
}
