/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.event;

public interface GraphSelectionListener {

	void selectionChanged(GraphSelectionEvent gse);
}
