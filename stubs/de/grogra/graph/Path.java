// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.graph;

/** A path in a graph, handed to visitors (the stand-in hands none). */
public interface Path {
}
