/*
 * Runs one half of the plant's matter allocation, aerial or root, as a scheduler processor. A
 * priority-0 event asks the subclass to create matter and schedules the returned ShareEvent at the
 * same time. A priority-2 event runs localSplit, then requeues itself one time unit later at
 * priority 0, so the two phases alternate. localSplit divides the quantity stored on the trunk or
 * root system between secondary growth of the layer and the axis buds in proportion to their
 * demands, and splitBudMatter passes each bud its share through allometrie. Comparing the exact
 * runtime class picks aerial or root behaviour.
 */
package jeeb.workspace.doubleDraft;

import java.io.Serializable;
import java.util.ArrayList;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.util.scheduler.Processable;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.workspace.draft.DRAFtType;

/**
 * Subclasses supply matter creation, demand computation, growth and mortality; this class only
 * orders those calls and divides the quantity between them.
 */
public abstract class DoubleDraftPhysio
	extends Processor 
	implements Serializable {
	
	protected DoubleDraftPlant plant;
	protected DoubleDraftParam param;
	
	/**
	 * Not assigned in this class; localSplit copies it to the root node's "DA" property after each
	 * split.
	 */
	protected double DA;
	/**
	 * Divisor in splitBudMatter, so each axis gets a share proportional to its bud demand; not
	 * assigned in this class.
	 */
	protected double budsDemand;
	/**
	 * Added to the layer demand to form D in localSplit; D reads this field, not the value
	 * returned by computeGlobalBudsDemand.
	 */
	protected double globalBudsDemand;
		
	/**
	 * Accepts a node only when its type is SEGMENT or SHOOT; any other type gives false.
	 */
	public class ShootOrSegmentCondition implements ArchiCondition {
			@Override
			public boolean isCorrect(ArchiNode node) {
				if (!node.getType().equals(DRAFtType.SEGMENT)) {
					if (!node.getType().equals(DRAFtType.SHOOT)) {
					    return false;
				    }
				}
				return true;
			}
	}

	protected static class PhysioEvent extends ScheduledEvent{	
		@Override
		public String toString() {
			String s=new String();
			s="physio "+ eventTime + " "	+ priority;
			return s; 
		}
	}

	/**
	 * Carry no state of their own, so events are told apart by class.
	 */
	protected static class CatchEvent extends ScheduledEvent {}
	
	protected static class ShareEvent extends ScheduledEvent {}
	
	public DoubleDraftPhysio(DoubleDraftPlant plant,  DoubleDraftParam parameter) {
		this.plant=plant;
		this.param=parameter;
	}
	
	@Override
	public void process(ScheduledEvent e) {
		// Priority picks the phase: 0 creates matter, 2 splits it. The 0 check runs first, so
		// resetting the priority to 0 in the second branch does not trigger it again in the same
		// call.
		if (e.priority()==0.0) { 
			ShareEvent ev = createMatter(e);
			ev.setTime(e.time());
			scheduler.add(ev);
		}
		if (e.priority()==2.0) { 
			if (param.print) { 
				System.out.print("\n--------------------PARTAGE LOCAL");
				if (this.getClass() == DoubleDraftAerialPhysio.class) {
					System.out.println(" SHOOT------------------");
				} else { 
					System.out.println(" ROOT-------------------");
				}
			}
			localSplit(e);
			// Reuses the same event one time unit later at priority 0, so the next step begins by
			// creating matter.
			e.setTime(e.time()+1.0);
			e.setPriority(0.0);
			scheduler.add(e);
		}
	}

	/**
	 * Copies time and processor from e into a new ShareEvent with the given priority, leaving e
	 * unchanged.
	 */
	protected ShareEvent eventToShareEvent(ScheduledEvent e,double priority){
		ShareEvent ev;
		double time = e.time();
		Processable process = e.processor();
		ev = new ShareEvent();
		ev.setTime(time);
		ev.setProcess(process);
		ev.setPriority(priority);
		return ev;
	}

	protected void localSplit(ScheduledEvent ev) {
		double Q=0.0;
		double t=ev.time();
		/**
		 * Q=photon ou mineral, D=demand, DA=demand accumulée
		 */

		if (this.getClass() == DoubleDraftAerialPhysio.class)
			Q = ((Double) plant.getTrunk().get("SplittedCarbon"));
		else Q = ((Double) plant.getRootSystem().get("SplittedWater"));
		// Zero or negative quantity skips all growth and only logs.
		if (Q>0.0) {
			double D =0.0;
			double layerDemand = computeLayerDemand();
			// bd is stored as "budDemand", but D below uses the field globalBudsDemand.
			double bd = computeGlobalBudsDemand(); 
			D = layerDemand + globalBudsDemand;
			plant.getRoot().set("budDemand", bd);
			plant.getRoot().set("layerDemand", layerDemand);
			if (D > 0) {
				// The layer takes its share of D: Q=10, layerDemand=3, globalBudsDemand=2 gives
				// D=5, QLayer=6, and the remaining 4 goes to the buds.
				double QLayer = Q/D*layerDemand; 
				   
			    //Secondary growth	
				computeSecondaryGrowth(QLayer);
				// Repartition on buds/meristems 
				splitBudMatter(Q - QLayer);
				
				// Mortality runs after both growth steps, so it sees the organs just grown.
				if (param.deathPruning) mortality();

				plant.getRoot().set("DA", DA);
				ArchiNode organ = null;
				// Exact class comparisons: a subclass of either physio class finds no organ, so
				// PhyBase is not updated.
				if (this.getClass() == DoubleDraftAerialPhysio.class) 
					organ = plant.getTrunk();
				else if (this.getClass() == DoubleDraftRootPhysio.class)
					organ = plant.getRootSystem();
				 if (organ != null) {
					plant.getRoot().set("PhyBase", organ.getWidth());
				}
				// Logging casts the root to DoubleDraftCollet; any exception is only printed, and
				// the values already stored stay as they are.
				try {
					if (param.verbose) {
						if (this.getClass() == DoubleDraftAerialPhysio.class) {
							System.out.println("Aerial Part: fin etape " + t + ", Q = " + Q 
									+ ", Q/D = " + (Q/D) + " (" + plant.getRoot().getDescendants(new EqualScaleCondition(2)).size() + " axes, " 
									+ ((DoubleDraftCollet) plant.getRoot()).nbnodes + " nodes" + ")");
						}
						else if (this.getClass() == DoubleDraftRootPhysio.class) {
							System.out.println("Root Part: fin etape " + t + ", Q = " + Q 
								+ ", Q/D = " + (Q/D) + " (" + plant.getRoot().getDescendants(new EqualScaleCondition(2)).size() + " axes, " 
								+ ((DoubleDraftCollet) plant.getRoot()).nbnodes + " nodes" + ")");
						}
					}	
				} catch (Exception e) {e.printStackTrace(); }
			} else {
				if (param.verbose) System.out.println("fin etape " + t + " Q=" + Q);
			}
		}  else {
			if (param.verbose) System.out.println("fin etape " + t + " Q=" + Q);
		}
	}

	// Partage de la matiere allantée vers les organes de la couche terminale
	protected void splitBudMatter(double Q) {
		double rbd, sbd, mineral, sugar;
	
		// Runs before each bud's demand is read; its return value is ignored.
		computeIndividualBudsDemand();
		EqualTypeCondition AerialAxeCond = new EqualTypeCondition(DoubleDraftType.AERIALAXE);
		EqualTypeCondition RootAxeCond = new EqualTypeCondition(DoubleDraftType.ROOTAXE);

		try {
			// Both lists are fetched, but only the one matching this physio's class is used.
			ArrayList<ArchiNode> roots = plant.getRootSystem().getDescendants(RootAxeCond);
			ArrayList<ArchiNode> shoots = plant.getTrunk().getDescendants(AerialAxeCond);
			int i=0;
			if (this.getClass() == DoubleDraftRootPhysio.class) {
				for (ArchiNode r: roots) {
					i++;
					DoubleDrafttAxe rootAxe = (DoubleDrafttAxe) r;
					rbd = rootAxe.getBud().getDemand();
					// Demand 2, Q=4, budsDemand=8, rootVol=0.5 gives 2*4/8/0.5 = 2.
					mineral = rbd * Q / budsDemand / param.rootVol;
					if (param.print) System.out.println("Root axe " + i + " <= " + mineral);
					
					if (mineral>0) {
						allometrie(rootAxe, mineral);
					} else  {
						// An axis whose share is not positive has its last component, if any,
						// retyped as SEGMENT.
						if (rootAxe.getLastComponent()!=null) {
							rootAxe.getLastComponent().setType(DRAFtType.SEGMENT);
						}
					}
				}
			} else { 
				for (ArchiNode s: shoots) {
					i++;
					DoubleDrafttAxe shootAxe = (DoubleDrafttAxe) s;
					sbd = shootAxe.getBud().getDemand();
					sugar = sbd * Q / budsDemand / param.aerialVol;
					if (param.print) System.out.println("Aerial axe " + i + " <= " + sugar);
					if (sugar>0) {
						allometrie(shootAxe, sugar);
					} else  {
						if (shootAxe.getLastComponent()!=null)
							shootAxe.getLastComponent().setType(DRAFtType.SEGMENT);
					}
				}
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * process overwrites the returned event's time with the triggering event's time before
	 * scheduling it.
	 */
	protected abstract ShareEvent createMatter(ScheduledEvent event);
	/**
	 * Called only with a positive amount.
	 */
	protected abstract void allometrie(DoubleDrafttAxe axe, double amount);
	
	protected abstract double cumulShootVolume();
	protected abstract double cumulShootLength();
	protected abstract double cumulShootWoodLength();
	protected abstract double cumulShootWoodPath();
	protected abstract double cumulLivingWoodVolume();

	protected abstract void mortality();
	/**
	 * computeLayerDemand weights the layer's share of Q; computeGlobalBudsDemand's return is
	 * stored as budDemand; computeIndividualBudsDemand runs before bud demands are read.
	 */
	protected abstract double computeLayerDemand();
	protected abstract void computeSecondaryGrowth(double layerQ);
	protected abstract double computeGlobalBudsDemand();
	protected abstract double computeIndividualBudsDemand();
	
}
