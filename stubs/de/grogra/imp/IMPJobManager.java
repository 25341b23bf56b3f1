// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.imp;

/** The job manager of a workbench: the stand-in runs everything in the caller's thread. */
public class IMPJobManager {
}
