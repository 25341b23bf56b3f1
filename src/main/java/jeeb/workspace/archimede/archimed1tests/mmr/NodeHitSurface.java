/*
 * A hit on a single surface node. The surface intercepts part of the light and transmits part, and
 * it never intercepts its own emission.
 */
package jeeb.workspace.archimede.archimed1tests.mmr;

import jeeb.workspace.archimede.archimed1tests.structure.Node;

/** 
 * Most common node encountered element
 * stores surface interception
 */
public class NodeHitSurface implements NodeHit {

	private Node 	node;
	private float 	interceptionRate,// (0 -> 1)
					transmissionRate;// (0 -> 1)
	
	public NodeHitSurface(float interceptionRate, float transmissionRate, Node node) {
		this.node = node;
		this.interceptionRate = interceptionRate;
		this.transmissionRate = transmissionRate;
	}

	@Override
	public float getInterceptionRate() {
		return interceptionRate;
	}

	@Override
	public float getSelfInterceptionRate() {
		return 0;
	}
	
	@Override
	public float getTransmissionRate() {
		return transmissionRate;
	}
	
	@Override
	public Node[] getNodes() {
		return new Node[] {node};
	}

	@Override
	public void sumUpEmittedFractions() {
		node.musc.sumUpInterception(interceptionRate);
	}

	/**
	 * Nonpositive light is ignored, so nothing is recorded once transmission has died out.
	 */
	@Override
	public void addTargets(NodeHit targetHit, float transmittedLight) {
		if(transmittedLight > 0) targetHit.assignViewFactors(node, transmittedLight);
	}

	/**
	 * Adds to the source node's existing factor for this node. For example, 0.4 arriving at a rate
	 * of 0.5 adds 0.2.
	 */
	@Override
	public void assignViewFactors(Node sourceNode, float transmittedLight) {
		//will be added to current view factor
		sourceNode.musc.addTarget(node, transmittedLight * interceptionRate);
	}
	
}
