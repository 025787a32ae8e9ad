/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;

/** The selected figures of an editor; listeners hear of every change. */
public class SelectionManager {
	private static final int HANDLE = 6;
	private final Editor editor;
	private final List<Fig> selections = new ArrayList<Fig>();
	private final List<GraphSelectionListener> listeners = new ArrayList<GraphSelectionListener>();

	public SelectionManager(Editor editor) {
		this.editor = editor;
	}

	public void addGraphSelectionListener(GraphSelectionListener listener) {
		listeners.add(listener);
	}

	/** Makes the figure the only selected one. It need not be on the canvas yet. */
	public void select(Fig fig) {
		if (selections.size() == 1 && selections.get(0) == fig)
			return;
		selections.clear();
		selections.add(fig);
		fireSelectionChanged();
	}

	public void deselect(Fig fig) {
		if (selections.remove(fig))
			fireSelectionChanged();
	}

	public void deselectAll() {
		if (selections.isEmpty())
			return;
		selections.clear();
		fireSelectionChanged();
	}

	public boolean containsFig(Fig fig) {
		return selections.contains(fig);
	}

	/** A copy of the selected figures. */
	public List<Fig> getFigs() {
		return new ArrayList<Fig>(selections);
	}

	private void fireSelectionChanged() {
		for (GraphSelectionListener listener : new ArrayList<GraphSelectionListener>(listeners))
			listener.selectionChanged(new GraphSelectionEvent(editor, new Vector<Fig>(selections)));
		editor.damageAll();
	}

	/** Small squares on the vertices of selected edges and the corners of other selected figures. */
	public void paintHandles(Graphics g) {
		g.setColor(Color.blue);
		for (Fig fig : selections) {
			if (fig.getLayer() == null)
				continue;
			if (fig instanceof FigEdgePoly) {
				for (Point p : ((FigEdgePoly) fig).getPoints())
					g.fillRect(p.x - HANDLE / 2, p.y - HANDLE / 2, HANDLE, HANDLE);
			} else {
				Rectangle r = fig.getBounds();
				for (int x : new int[] { r.x, r.x + r.width })
					for (int y : new int[] { r.y, r.y + r.height })
						g.fillRect(x - HANDLE / 2, y - HANDLE / 2, HANDLE, HANDLE);
			}
		}
	}
}
