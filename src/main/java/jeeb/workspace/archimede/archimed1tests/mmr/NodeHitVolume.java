package jeeb.workspace.archimede.archimed1tests.mmr;

import jeeb.workspace.archimede.archimed1tests.structure.Node;

/** 
 * Store junction data for ONE volume hitted (and degressive transmission of light)
 * It does NO extinction, it only does the CAMERA work 
 */
public class NodeHitVolume implements NodeHit {

	private float 	interceptionRate,
					transmisionRate;
	private Node 	node;

	public NodeHitVolume(float interceptionRate, float transmissionRate, Node node) {
		this.interceptionRate = interceptionRate;
		this.transmisionRate = transmissionRate;
		this.node = node;
	}

	@Override
	public float getInterceptionRate() {
		return interceptionRate;
	}

	/**
	 * Light emitted inside the volume is taken back at its own interception rate.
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
		return new Node[] {node};
	}

	@Override
	public void sumUpEmittedFractions() {
		node.musc.sumUpInterception(interceptionRate);
	}

	@Override
	public void addTargets(NodeHit targetHit, float transmittedLight) {
		if (transmittedLight > 0) targetHit.assignViewFactors(node, transmittedLight);
	}

	@Override
	public void assignViewFactors(Node sourceNode, float transmittedLight) {
		sourceNode.musc.addTarget(node, transmittedLight * interceptionRate);
	}

}
