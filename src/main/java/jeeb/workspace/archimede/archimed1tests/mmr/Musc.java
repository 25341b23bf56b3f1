package jeeb.workspace.archimede.archimed1tests.mmr;

import java.util.ArrayList;
import java.util.List;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimede.archimed1tests.radiativemodel.TurbidMedium;
import jeeb.workspace.archimede.archimed1tests.structure.Node;

/** Handles view factors */
public class Musc {

	/**
	 * Node id 99999 with no mesh; the constructor makes it opaque.
	 */
	Node sceneFloor = new Node(99999, 1, null);

	/**
	 * The floor is appended to the caller's list, so every new Musc adds one more node.
	 */
	public Musc(List<Node> nodes) {
		//the scene floor is an opaque surface added to the nodes
		sceneFloor.setInterceptionModel(new TranslucentModel(0));
		nodes.add(sceneFloor);
	}
	
	/**
	 * Each call adds a floor hit to a copy of every pixel's list.
	 */
	public void getViewFactors(PixelTable table, float cosZenith) {
		
		//loop on pixels
		for(int i = 0; i < table.xSize; i++) {
			for(int j = 0; j < table.ySize; j++) {
				List<NodeHit> nodeStack = updateNodeStack(table.pixTable[i][j], cosZenith);//(cleaner)
				viewFactors(nodeStack);
			}	
		}
		System.out.println("node stacks done!!!");
	}
	
	/**
	 * Builds the list of intercepting elements for each pixel or column from the nodeStack (NodeStack).
	 * The NodeHits on the stack are separated by volume interceptions.
	 * Plus some info about the block (interceptionRates and ViewFactors)
	 *  
	 * @param hitStack the collection of intercepting nodes for a pixel (from the MirTable)
	 * @param cosZenith cosine of the zenith angle of the direction
	 */
	public List<NodeHit> updateNodeStack(ArrayList<PixelInfo> hitStack, float cosZenith) {
		
		// Each entry's rates are fractions of unit incoming light.
		List<NodeHit> nodeStack = new ArrayList<NodeHit>();
		
		// This lies below every node only if all heights exceed -10. As the last hit it closes any
		// open volumes and gives light a final opaque target.
		hitStack = new ArrayList<PixelInfo>(hitStack);
		hitStack.add(new PixelInfo(-10, sceneFloor));//Arbitrarily set as the g floor. At a negative lower depth than any node
		
		//turbid media currently crossed along the column
		List<Node> volumes = new ArrayList<Node>();

		//loop on nodes hit
		double upperInterceptHeight = 999999;//Arbitrarily set, larger than any height
		// The start height is never used in a path, because the volume step needs s > 0 and the
		// first pass overwrites it.
		for (int s = 0; s < hitStack.size(); s++) {//in the order in which they have been placed i.e. the last covers the first
			
			PixelInfo hit = hitStack.get(s);
			Node node = hit.node;
			
			// Each gap with open volumes adds one entry: a single-volume one, or one combined
			// entry with per-volume shares.
			if((s > 0) && (volumes.size() > 0)) {//close volumes and surfaces may be treated separately
		
			float pathlength = (float)((upperInterceptHeight - hit.height)/cosZenith); // in case of directional incident radiation direction
			
			if (volumes.size() != 1) {
				//sum the volumes up into a totalVolume
				Node[] vs = volumes.toArray(new Node[0]);
				float[] kExtRatios = new float[vs.length];
				float kExtTotal = 0;				
				for (int v = 0; v < volumes.size(); v++) {
					Node vol = volumes.get(v);
					TurbidMedium vModel = (TurbidMedium) vol.getInterceptionModel();
					kExtRatios[v] = vModel.getKExtLinear();
					kExtTotal += vModel.getKExtLinear();
				}	
				TurbidMedium volumesIntersection = new TurbidMedium(kExtTotal);
				//add the nodeHit for the whole stack
				float[] ip = volumesIntersection.interception(1, pathlength);
				for (int v = 0; v < vs.length; v++) {
					// Each kExt becomes its share of the total, so k 1 and 3 give 0.25 and 0.75.
					kExtRatios[v] /= kExtTotal;
				}
				nodeStack.add(new NodeHitMultiVolumes(ip[0], ip[1], vs, kExtRatios));
			}else{
					
					Node vol = volumes.get(0);
					TurbidMedium vModel = (TurbidMedium) vol.getInterceptionModel();
					float[] ip = vModel.interception(1, pathlength);
					nodeStack.add(new NodeHitVolume(ip[0], ip[1], vol));
				}
			}
				
			upperInterceptHeight = hit.height;
			
			//top volume intercept case
			InterceptionModel model = node.getInterceptionModel();
			if (model instanceof TurbidMedium) {
				// A second hit on the same volume closes it.
				if (volumes.contains(node)) {
					volumes.remove(node);
				}else {
					volumes.add(node);
				}
			}else { //surfaces
				float[] ip = ((SurfacicInterceptionModel)model).interception(1);
				nodeStack.add(new NodeHitSurface(ip[0], ip[1], node));
			}
		}
		return nodeStack;
	}
	
	/**
	 * Computes the amount of light intercepted by each node stored in the pixel stack.
	 * Calculates the ViewFactors.
	 * 
	 * @param nodeStack
	 */
	public void viewFactors(List<NodeHit> nodeStack) {
	
		//Compute the viewFactors for each node hit stored on the stack
		
		//downwards loop (top to bottom)
		for(int s = 0; s < nodeStack.size() - 1; s++) {//TODO : conditions on minimum light level, send norm, ...
			
			// This pass covers every entry but the last and the upward pass every entry but the
			// first, so middle entries add their interception twice. Emission passes down, each
			// target taking its share, until the remaining light is 0.
			NodeHit sHit = nodeStack.get(s);
			
			//todo : sHit == tHit -> self interception -> case == 1 => surface is on light direction - no UP view
			float emittedFraction = sHit.getInterceptionRate();
			sHit.sumUpEmittedFractions();//emitted sum -> supposing the node acts as a diffuse emitter in all directions -> elementary view factor
			float selfInterception = emittedFraction * sHit.getSelfInterceptionRate();//close volume case
			sHit.addTargets(sHit, selfInterception);//view factor is computed and attributed to the current node
			float transmitted = emittedFraction - selfInterception;
				for(int t = s + 1; (t < nodeStack.size()) && (transmitted > 0); t++) {                             
					NodeHit tHit = nodeStack.get(t);
					sHit.addTargets(tHit, transmitted);//view factor is computed and attributed to the current node
					// With 0.6 emitted through transmission rates 0.5 and 0.8, 0.24 reaches the
					// third entry.
					transmitted *= tHit.getTransmissionRate();
				}
		}
		
		//upwards loop (bottom to top)
		for(int s = nodeStack.size() - 1; s > 0; s--) {//TODO : conditions on minimum light level, send norm, ...
			
			// Mirrors the downward pass, sending light toward the top of the stack.
			NodeHit sHit = nodeStack.get(s);
			//todo : sHit == tHit -> self interception -> case == 1 => surface is on light direction - no UP view
			float emittedFraction = sHit.getInterceptionRate();
			sHit.sumUpEmittedFractions();//emitted sum -> supposing the node acts as a diffuse emitter in all directions -> elementary view factor
			float selfInterception = emittedFraction * sHit.getSelfInterceptionRate();
			sHit.addTargets(sHit, selfInterception);//view factor is computed and attributed to the current node
			float transmitted = emittedFraction - selfInterception;
				for(int t = s - 1; (t >= 0) && (transmitted > 0); t--) {                             
					NodeHit tHit = nodeStack.get(t);
					sHit.addTargets(tHit, transmitted);//view factor is computed and attributed to the current node
					transmitted *= tHit.getTransmissionRate();
				}
		}
	}
}
