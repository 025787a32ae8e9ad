/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.graph.presentation.JGraph;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.Handle;

/**
 * Edits the graph shown by a JGraph with the mouse: selects figures, moves unlocked nodes, draws
 * edges from port to port and bends selected edges. Releases and clicks are handed on to the node
 * under the pointer, locked or not.
 */
public class Editor implements MouseListener, MouseMotionListener {
	private enum Mode { NONE, EDGE, VERTEX, MOVE }

	private final JGraph jgraph;
	private final LayerManager layerManager;
	private final SelectionManager selectionManager;
	private boolean elementsSelectable = true;

	private Mode mode = Mode.NONE;
	private Object sourcePort;                 // EDGE: the port the edge starts from
	private Point start, current;              // EDGE: the rubber band
	private FigEdgePoly bentEdge;              // VERTEX: the edge being bent
	private Handle handle;                     // VERTEX: its vertex
	private boolean insertVertex;              // VERTEX: the vertex is made on the first drag
	private final List<FigNode> moving = new ArrayList<FigNode>(); // MOVE: the nodes dragged
	private boolean moved;

	public Editor(JGraph jgraph) {
		this.jgraph = jgraph;
		this.layerManager = new LayerManager(new Layer(this));
		this.selectionManager = new SelectionManager(this);
	}

	public SelectionManager getSelectionManager() {
		return selectionManager;
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	public void addGraphSelectionListener(GraphSelectionListener listener) {
		selectionManager.addGraphSelectionListener(listener);
	}

	public void setElementsSelectable(boolean selectable) {
		elementsSelectable = selectable;
	}

	public void damageAll() {
		jgraph.revalidate();
		jgraph.repaint();
	}

	/** Draws the figures, the selection handles and the edge being drawn. */
	public void paint(Graphics g) {
		Layer layer = layerManager.getActiveLayer();
		layer.routeAll();
		layer.paint(g);
		selectionManager.paintHandles(g);
		if (mode == Mode.EDGE) {
			g.setColor(Color.gray);
			g.drawLine(start.x, start.y, current.x, current.y);
		}
	}

	private Fig hit(MouseEvent me) {
		return layerManager.getActiveLayer().hit(me.getX(), me.getY());
	}

	@Override
	public void mousePressed(MouseEvent me) {
		int x = me.getX(), y = me.getY();
		Fig fig = hit(me);
		mode = Mode.NONE;
		if (fig instanceof FigNode && !fig.isLocked() && ((FigNode) fig).isDragConnectable()) {
			sourcePort = ((FigNode) fig).portAt(x, y);
			if (sourcePort != null) {
				mode = Mode.EDGE;
				start = current = me.getPoint();
				return;
			}
		}
		if (fig instanceof FigEdgePoly && !fig.isLocked() && selectionManager.containsFig(fig)) {
			bentEdge = (FigEdgePoly) fig;
			int i = bentEdge.vertexAt(x, y);
			insertVertex = (i < 0);
			if (insertVertex)
				i = bentEdge.segmentAt(x, y) + 1;
			handle = new Handle(i);
			mode = Mode.VERTEX;
			return;
		}
		if (!elementsSelectable)
			return;
		if (fig == null)
			selectionManager.deselectAll();
		else if (!selectionManager.containsFig(fig))
			selectionManager.select(fig);
		if (fig instanceof FigNode && !fig.isLocked()) {
			moving.clear();
			for (Fig selected : selectionManager.getFigs())
				if (selected instanceof FigNode && !selected.isLocked())
					moving.add((FigNode) selected);
			mode = Mode.MOVE;
			moved = false;
			current = me.getPoint();
		}
	}

	@Override
	public void mouseDragged(MouseEvent me) {
		switch (mode) {
		case EDGE:
			current = me.getPoint();
			break;
		case VERTEX:
			if (insertVertex) {
				bentEdge.insertPoint(handle.index, me.getX(), me.getY());
				insertVertex = false;
			}
			int n = bentEdge.getNumPoints();
			bentEdge.moveVertex(handle, me.getX(), me.getY(), false);
			if (bentEdge.getNumPoints() < n)
				mode = Mode.NONE; // the vertex was dropped
			break;
		case MOVE:
			for (FigNode node : moving)
				node.translate(me.getX() - current.x, me.getY() - current.y);
			current = me.getPoint();
			moved = true;
			break;
		default:
			return;
		}
		damageAll();
	}

	/** Ends the drag first, then hands the release on: ConfGui windows opened there are modal. */
	@Override
	public void mouseReleased(MouseEvent me) {
		Mode ended = mode;
		mode = Mode.NONE;
		Fig fig = hit(me);
		if (ended == Mode.EDGE && fig instanceof FigNode) {
			Object destPort = ((FigNode) fig).portAt(me.getX(), me.getY());
			if (destPort != null)
				((DefaultGraphModel) jgraph.getGraphModel()).connect(sourcePort, destPort);
		}
		damageAll();
		if (ended == Mode.MOVE && moved) {
			for (FigNode node : new ArrayList<FigNode>(moving))
				node.mouseReleased(me);
		} else if (fig instanceof FigNode) {
			((FigNode) fig).mouseReleased(me);
		}
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		Fig fig = hit(me);
		if (fig instanceof FigNode)
			((FigNode) fig).mouseClicked(me);
	}

	@Override
	public void mouseMoved(MouseEvent me) {
	}

	@Override
	public void mouseEntered(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
	}
}
