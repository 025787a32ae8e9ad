/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.base;

import java.awt.event.ActionEvent;

import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.graph.presentation.JGraph;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoableAction;

/**
 * Deletes from the graph model the owners of the selected figures. The event comes from the JGraph
 * the action is bound to. Owners already gone from the model, e.g. an edge deleted with its node,
 * are skipped.
 */
public class DeleteFromModelAction extends UndoableAction {

	public DeleteFromModelAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		super.actionPerformed(ae);
		JGraph jgraph = (JGraph) ae.getSource();
		Editor editor = jgraph.getEditor();
		DefaultGraphModel model = (DefaultGraphModel) jgraph.getGraphModel();
		for (Fig fig : editor.getSelectionManager().getFigs()) {
			Object owner = fig.getOwner();
			if (owner instanceof NetNode && model.containsNode(owner))
				((NetNode) owner).deleteFromModel();
			else if (owner instanceof NetEdge && model.containsEdge(owner))
				((NetEdge) owner).deleteFromModel();
		}
		editor.getSelectionManager().deselectAll();
		editor.damageAll();
	}
}
