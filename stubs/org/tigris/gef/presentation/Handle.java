/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.presentation;

/** Names the vertex of an edge being dragged. */
public class Handle {
	public int index;

	public Handle(int index) {
		this.index = index;
	}
}
