// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.imp;

import de.grogra.pf.registry.Registry;

/** A workbench over a registry. */
public class IMPWorkbench {

	private Registry registry;
	private IMPJobManager jobManager = new IMPJobManager();

	public IMPWorkbench(Registry registry, Object properties) {
		this.registry = registry;
	}

	public IMPJobManager getJobManager() {
		return jobManager;
	}

}
