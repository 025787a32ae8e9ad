/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/** A figure made of other figures: its bounds enclose them and moving it moves them. */
public class FigGroup extends Fig {
	private final List<Fig> figs = new ArrayList<Fig>();

	public FigGroup() {
	}

	public void addFig(Fig fig) {
		figs.add(fig);
		fig.group = this;
	}

	public void removeFig(Fig fig) {
		if (figs.remove(fig))
			fig.group = null;
	}

	/** A copy of the parts, in drawing order. */
	public List<Fig> getFigs() {
		return new ArrayList<Fig>(figs);
	}

	/** The union of the parts, computed each time since parts may be resized directly. */
	@Override
	public Rectangle getBounds() {
		if (figs.isEmpty())
			return super.getBounds();
		Rectangle r = figs.get(0).getBounds();
		for (Fig fig : figs)
			r.add(fig.getBounds());
		return r;
	}

	@Override
	public void translate(int dx, int dy) {
		super.translate(dx, dy);
		for (Fig fig : figs)
			fig.translate(dx, dy);
	}

	@Override
	public void paint(Graphics g) {
		for (Fig fig : figs)
			fig.paint(g);
	}
}
