/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.graph;

public interface GraphListener {

	void nodeAdded(GraphEvent e);

	void edgeAdded(GraphEvent e);

	void nodeRemoved(GraphEvent e);

	void edgeRemoved(GraphEvent e);

	void graphChanged(GraphEvent e);
}
