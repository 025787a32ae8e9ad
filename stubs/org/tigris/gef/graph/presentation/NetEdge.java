/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.graph.presentation;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.FigEdge;

/** An edge of the graph between two ports. */
public abstract class NetEdge {
	DefaultGraphModel model; // set when the edge is added to a model
	private Object sourcePort;
	private Object destPort;

	public abstract FigEdge makePresentation(Layer lay);

	/** Text shown as the tooltip of the edge's figure; empty for none. */
	public String getId() {
		return "";
	}

	/** Records the two ports. Whether they may be wired is checked by the model, not here. */
	public boolean connect(GraphModel gm, Object srcPort, Object destPort) {
		this.sourcePort = srcPort;
		this.destPort = destPort;
		return true;
	}

	public Object getSourcePort() {
		return sourcePort;
	}

	public Object getDestPort() {
		return destPort;
	}

	public void deleteFromModel() {
		if (model != null)
			model.removeEdge(this);
	}
}
