/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.presentation;

import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

/** The figure of a graph node; some of its parts stand for the node's ports. */
public class FigNode extends FigGroup {
	private final Map<Fig, Object> ports = new LinkedHashMap<Fig, Object>();

	public FigNode() {
	}

	public void bindPort(Object port, Fig fig) {
		ports.put(fig, port);
	}

	/** The port whose figure, still a part of this node, lies under the point; or null. */
	public Object portAt(int x, int y) {
		for (Map.Entry<Fig, Object> binding : ports.entrySet())
			if (binding.getKey().group == this && binding.getKey().contains(x, y))
				return binding.getValue();
		return null;
	}

	/** Whether edges may be drawn from this node's ports. */
	public boolean isDragConnectable() {
		return true;
	}

	/** Called by the editor for a click on this node. */
	public void mouseClicked(MouseEvent me) {
	}

	/** Called by the editor when the mouse is released over this node, or after dragging it. */
	public void mouseReleased(MouseEvent me) {
	}
}
