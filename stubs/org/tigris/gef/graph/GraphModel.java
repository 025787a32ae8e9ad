/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.graph;

/** A graph of nodes, ports and edges; the project only passes it around. */
public interface GraphModel {
}
