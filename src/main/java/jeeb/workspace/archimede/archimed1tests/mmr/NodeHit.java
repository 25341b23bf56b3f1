/*
 * One element of a pixel's column of hits: it supplies rates for light crossing it and records
 * emitted fractions and view factors on nodes' musc records.
 */
package jeeb.workspace.archimede.archimed1tests.mmr;

import jeeb.workspace.archimede.archimed1tests.structure.Node;

public interface NodeHit {
	
	public float getInterceptionRate();
	public float getTransmissionRate();
	public float getSelfInterceptionRate();
	public void sumUpEmittedFractions();
	public void addTargets(NodeHit targetHit, float transmittedLight);
	public void assignViewFactors(Node sourceNode, float transmittedLight);
	public Node[] getNodes();
}
