/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.graph.presentation;

import org.tigris.gef.graph.GraphModel;

/** A port of a node, where edges end. The port does not add itself to its node's port list. */
public class NetPort {
	private final Object parent;

	public NetPort(Object parent) {
		this.parent = parent;
	}

	/** The class of edge made when this port is wired to the other one. */
	protected Class defaultEdgeClass(NetPort other) {
		return null;
	}

	public boolean canConnectTo(GraphModel gm, Object other) {
		return true;
	}

	/** Deletes every edge of the parent node's model that ends at this port. */
	public void deleteFromModel() {
		DefaultGraphModel model = (parent instanceof NetNode) ? ((NetNode) parent).model : null;
		if (model == null)
			return;
		for (Object edge : model.getEdges()) {
			NetEdge netEdge = (NetEdge) edge;
			if (netEdge.getSourcePort() == this || netEdge.getDestPort() == this)
				netEdge.deleteFromModel();
		}
	}
}
