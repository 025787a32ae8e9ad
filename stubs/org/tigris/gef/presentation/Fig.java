/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import org.tigris.gef.base.Layer;

/**
 * A figure drawn on the canvas. Position and size are read through getBounds, which figures made of
 * other figures or of points compute for themselves.
 */
public class Fig {
	private int x, y, width, height;
	private Object owner;
	private boolean locked;
	private int lineWidth = 1;
	private Color lineColor = Color.black;
	private Color fillColor = Color.white;
	FigGroup group;      // the group this figure is part of
	private Layer layer; // the layer showing this figure, if it is a top figure

	public Fig() {
	}

	public Fig(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle getBounds() {
		return new Rectangle(x, y, width, height);
	}

	public int getX() {
		return getBounds().x;
	}

	public int getY() {
		return getBounds().y;
	}

	public int getWidth() {
		return getBounds().width;
	}

	public int getHeight() {
		return getBounds().height;
	}

	public void setX(int x) {
		translate(x - getX(), 0);
	}

	public void setY(int y) {
		translate(0, y - getY());
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLocation(int x, int y) {
		translate(x - getX(), y - getY());
	}

	/** A new Point each time, so callers may change it. */
	public Point getLocation() {
		return new Point(getX(), getY());
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public boolean contains(int px, int py) {
		return getBounds().contains(px, py);
	}

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Figures have no resize handles in this stand-in, so there is nothing to switch. */
	public void setResizable(boolean resizable) {
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Layer getLayer() {
		return layer;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	/** Asks the canvas showing this figure, if any, to draw it again. */
	public void redraw() {
		Fig top = this;
		while (top.group != null)
			top = top.group;
		if (top.layer != null)
			top.layer.damage();
	}

	public void paint(Graphics g) {
	}

	/** A copy of g that draws lines in the line colour and width. */
	protected Graphics2D lineGraphics(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(lineColor);
		g2.setStroke(new BasicStroke(lineWidth));
		return g2;
	}

	/** Fills the shape with the fill colour, then outlines it unless the line width is 0. */
	protected void paintShape(Graphics g, Shape shape) {
		g.setColor(fillColor);
		((Graphics2D) g).fill(shape);
		if (lineWidth > 0) {
			Graphics2D g2 = lineGraphics(g);
			g2.draw(shape);
			g2.dispose();
		}
	}
}
