/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

/**
 * The figures on the canvas, bottom first. As a listener of the graph model it shows a figure for
 * each node and edge added and drops it when the node or edge is removed.
 */
public class Layer implements GraphListener {
	private final List<Fig> figs = new ArrayList<Fig>();
	private final Editor editor;

	public Layer(Editor editor) {
		this.editor = editor;
	}

	public List<Fig> getContents() {
		return new ArrayList<Fig>(figs);
	}

	public void add(Fig fig) {
		figs.add(fig);
		fig.setLayer(this);
	}

	public void remove(Fig fig) {
		figs.remove(fig);
		fig.setLayer(null);
		editor.getSelectionManager().deselect(fig);
	}

	public void sendToBack(Fig fig) {
		if (figs.remove(fig))
			figs.add(0, fig);
	}

	/** The top figure under the point, or null. */
	public Fig hit(int x, int y) {
		for (int i = figs.size() - 1; i >= 0; i--)
			if (figs.get(i).contains(x, y))
				return figs.get(i);
		return null;
	}

	/** The union of all figures, or null when there are none. */
	public Rectangle getBounds() {
		Rectangle r = null;
		for (Fig fig : figs)
			r = (r == null) ? fig.getBounds() : r.union(fig.getBounds());
		return r;
	}

	/** Routes again every edge whose two ports are known. */
	public void routeAll() {
		for (Fig fig : getContents())
			if (fig instanceof FigEdge && fig.getOwner() instanceof NetEdge) {
				NetEdge edge = (NetEdge) fig.getOwner();
				if (edge.getSourcePort() != null && edge.getDestPort() != null)
					((FigEdge) fig).computeRoute();
			}
	}

	public void paint(Graphics g) {
		for (Fig fig : figs)
			fig.paint(g);
	}

	public void damage() {
		editor.damageAll();
	}

	@Override
	public void nodeAdded(GraphEvent e) {
		Fig fig = ((NetNode) e.getArg()).makePresentation(this);
		if (fig.getOwner() == null)
			fig.setOwner(e.getArg());
		add(fig);
		damage();
	}

	@Override
	public void edgeAdded(GraphEvent e) {
		FigEdge fig = ((NetEdge) e.getArg()).makePresentation(this);
		if (fig.getOwner() == null)
			fig.setOwner(e.getArg());
		add(fig);
		fig.computeRoute();
		damage();
	}

	@Override
	public void nodeRemoved(GraphEvent e) {
		removeFigsOf(e.getArg());
	}

	@Override
	public void edgeRemoved(GraphEvent e) {
		removeFigsOf(e.getArg());
	}

	@Override
	public void graphChanged(GraphEvent e) {
		damage();
	}

	private void removeFigsOf(Object owner) {
		for (Fig fig : getContents())
			if (fig.getOwner() == owner)
				remove(fig);
		damage();
	}
}
