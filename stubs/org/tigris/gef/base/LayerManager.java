/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.base;

/** The layers of an editor; this stand-in has one. */
public class LayerManager {
	private final Layer activeLayer;

	public LayerManager(Layer activeLayer) {
		this.activeLayer = activeLayer;
	}

	public Layer getActiveLayer() {
		return activeLayer;
	}
}
