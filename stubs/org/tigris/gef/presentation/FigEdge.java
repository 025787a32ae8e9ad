/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.presentation;

/** The figure of a graph edge, routed between the figures of its two ports. */
public class FigEdge extends Fig {

	/** Works out the route again, e.g. after a port's figure moved. */
	public void computeRoute() {
		computeRouteImpl();
	}

	/** The route itself; this plain edge keeps the points it has. */
	public void computeRouteImpl() {
	}
}
