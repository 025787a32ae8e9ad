/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigNode;

/** A node of the graph, with its ports. */
public abstract class NetNode {
	DefaultGraphModel model; // set when the node is added to a model
	private List ports = new ArrayList();

	/** Owner and arguments are not kept by this stand-in. */
	public NetNode(Object owner, Hashtable args) {
	}

	public abstract FigNode makePresentation(Layer lay);

	public void initialize(Hashtable args) {
	}

	/** Text shown as the tooltip of the node's figure; empty for none. */
	public String getId() {
		return "";
	}

	/** The list given to setPorts itself, so callers may add to it. */
	public List getPorts() {
		return ports;
	}

	public void setPorts(List ports) {
		this.ports = ports;
	}

	/** Deletes the ports (and so their edges), then takes the node out of its model. */
	public void deleteFromModel() {
		for (Object port : new ArrayList(ports))
			((NetPort) port).deleteFromModel();
		if (model != null)
			model.removeNode(this);
	}
}
