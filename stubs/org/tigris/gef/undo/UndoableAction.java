/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.undo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** An action that could be undone; the project keeps no undo history, so it does nothing itself. */
public class UndoableAction extends AbstractAction {

	public UndoableAction(String name) {
		super(name);
	}

	public void actionPerformed(ActionEvent ae) {
	}
}
