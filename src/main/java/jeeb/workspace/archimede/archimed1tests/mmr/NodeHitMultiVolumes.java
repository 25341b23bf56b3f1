/*
 * A hit standing for several overlapping turbid volumes crossed together. It holds one
 * interception and transmission rate for the combined medium, plus each node's share of the total
 * extinction coefficient. Every emitted fraction and view factor is split among its nodes by those
 * ratios.
 */
package jeeb.workspace.archimede.archimed1tests.mmr;

import jeeb.workspace.archimede.archimed1tests.structure.Node;

/** 
 * Store junction data for several SINGLE EVOLUMES hitted (and degressive transmission of light)
 * It does NO extinction, it only does the CAMERA work 
 */

public class NodeHitMultiVolumes implements NodeHit {

	private float 	interceptionRate,
					transmisionRate;
	private Node[] 	nodes;
	private float[] kExtRatios;
	
	public NodeHitMultiVolumes(float interceptionRate, float transmissionRate, Node[] nodes, float[] kExtRatios) {
		this.interceptionRate = interceptionRate;
		this.transmisionRate = transmissionRate;
		this.nodes = nodes;
		this.kExtRatios = kExtRatios;
	}

	@Override
	public float getInterceptionRate() {
		return interceptionRate;
	}

	/**
	 * The combined medium intercepts its own emission at the same rate as incoming light.
	 */
	@Override
	public float getSelfInterceptionRate() {
		return interceptionRate;
	}

	@Override
	public float getTransmissionRate() {
		return transmisionRate;
	}
	
	@Override
	public Node[] getNodes() {
		return nodes;
	}

	@Override
	public void sumUpEmittedFractions() {
		for (int n = 0; n < nodes.length; n++) {
			nodes[n].musc.sumUpInterception(interceptionRate * kExtRatios[n]);
		}
	}

	/**
	 * Each own node is a separate source weighted by its share. For example, ratios 0.2 and 0.8
	 * with 0.5 transmitted pass 0.1 and 0.4 on to the target.
	 */
	@Override
	public void addTargets(NodeHit targetHit, float transmittedLight) {
		if(transmittedLight > 0) {
			for (int n = 0; n < nodes.length; n++) {
				targetHit.assignViewFactors(nodes[n],  transmittedLight * kExtRatios[n]);
			}
		}else {
			return;
		}
	}

	/**
	 * The target's view factor, transmitted times interceptionRate, is divided among its nodes by
	 * ratio. With two multi-volume hits, both ratio sets are therefore multiplied in.
	 */
	@Override
	public void assignViewFactors(Node sourceNode, float transmittedLight) {
		float viewFactor = transmittedLight * interceptionRate;
		for (int n = 0; n < nodes.length; n++) {
			//will be added to current view factor
			sourceNode.musc.addTarget(nodes[n], viewFactor * kExtRatios[n]);
		}
	}
	
}
