package jeeb.workspace.archimede.archimed1tests.mmr;

import java.util.HashMap;

import jeeb.workspace.archimede.archimed1tests.structure.Node;

/** Stores the view factors to target nodes and the total interception rate */
public class MuscNode {
	
	float emitted;
	float totalInterceptionRate;
	HashMap<Node, Float> targets;
	
	public MuscNode(){
		targets = new HashMap<Node, Float>();
	}
	
	public void updateTotalInterceptionRate(float interceptionRate) {
		totalInterceptionRate += interceptionRate;
	}
	
	/**
	 * Factors accumulate per target, so adding 0.2 and then 0.3 for the same node stores 0.5. Keys
	 * match by Node equals and hashCode.
	 */
	public void addTarget(Node target, float viewFactor) {
		float factor = viewFactor;
		if(!targets.isEmpty() && targets.containsKey(target)) {
			factor += targets.get(target);//update previous target factor
		}
		targets.put(target, factor);//update following targets
	}
	
	/**
	 * This has the same effect as updateTotalInterceptionRate.
	 */
	public void sumUpInterception(float interceptionRate) {
		totalInterceptionRate += interceptionRate;
	}
}
