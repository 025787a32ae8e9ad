/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.GraphModel;

/** Keeps the nodes and edges and tells its listeners, in the order they registered, of changes. */
public class DefaultGraphModel implements GraphModel {
	private final List<Object> nodes = new ArrayList<Object>();
	private final List<Object> edges = new ArrayList<Object>();
	private final List<GraphListener> listeners = new ArrayList<GraphListener>();

	/** A copy of the nodes. */
	public List getNodes() {
		return new ArrayList<Object>(nodes);
	}

	/** A copy of the edges. */
	public List getEdges() {
		return new ArrayList<Object>(edges);
	}

	public boolean containsNode(Object node) {
		return nodes.contains(node);
	}

	public boolean containsEdge(Object edge) {
		return edges.contains(edge);
	}

	public void addGraphEventListener(GraphListener listener) {
		listeners.add(listener);
	}

	public void addNode(Object node) {
		nodes.add(node);
		if (node instanceof NetNode)
			((NetNode) node).model = this;
		fire(GraphListener::nodeAdded, node);
	}

	public void addEdge(Object edge) {
		edges.add(edge);
		if (edge instanceof NetEdge)
			((NetEdge) edge).model = this;
		fire(GraphListener::edgeAdded, edge);
	}

	public void removeNode(Object node) {
		if (nodes.remove(node))
			fire(GraphListener::nodeRemoved, node);
	}

	public void removeEdge(Object edge) {
		if (edges.remove(edge))
			fire(GraphListener::edgeRemoved, edge);
	}

	private void fire(BiConsumer<GraphListener, GraphEvent> call, Object arg) {
		for (GraphListener listener : new ArrayList<GraphListener>(listeners))
			call.accept(listener, new GraphEvent(this, arg));
	}

	/**
	 * Wires two ports if each accepts the other: makes an edge of the source port's default class
	 * and adds it only when the edge's connect agrees. Returns the edge added, or null.
	 */
	public Object connect(Object srcPort, Object destPort) {
		NetPort src = (NetPort) srcPort, dest = (NetPort) destPort;
		if (!src.canConnectTo(this, dest) || !dest.canConnectTo(this, src))
			return null;
		Class edgeClass = src.defaultEdgeClass(dest);
		if (edgeClass == null)
			return null;
		NetEdge edge;
		try {
			edge = (NetEdge) edgeClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot make an edge of " + edgeClass, e);
		}
		if (!edge.connect(this, src, dest))
			return null;
		addEdge(edge);
		return edge;
	}
}
