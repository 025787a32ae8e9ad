/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.event;

import java.util.EventObject;
import java.util.Vector;

import org.tigris.gef.presentation.Fig;

/** The figures selected after a change, in selection order. */
public class GraphSelectionEvent extends EventObject {
	private final Vector<Fig> selections;

	public GraphSelectionEvent(Object source, Vector<Fig> selections) {
		super(source);
		this.selections = selections;
	}

	public Vector<Fig> getSelections() {
		return selections;
	}
}
