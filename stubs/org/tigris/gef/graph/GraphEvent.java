/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.graph;

import java.util.EventObject;

/** A change of a graph model; the argument is the node or edge added or removed. */
public class GraphEvent extends EventObject {
	private final Object arg;

	public GraphEvent(Object source, Object arg) {
		super(source);
		this.arg = arg;
	}

	public Object getArg() {
		return arg;
	}
}
