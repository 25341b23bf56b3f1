/*
 * Scheduled process that thickens internodes from leaf demand. Every time unit from time 1, each
 * leaf younger than 0.5 adds 0.01 to the stored section of every internode on its path to the
 * root. Each internode with a section then gets a width derived from it. Sections accumulate
 * across events and are never reset, and constructing the process queues its first event.
 */
package jeeb.lib.growth2;

import java.util.Collection;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.lib.util.scheduler.Scheduler;

public class PipeModel extends Processor {
	
	Plant plant;
	public final String sectionAttributeName = "Section";
	
	public PipeModel(Plant plant) {
		this.plant = plant;
		init(Scheduler.getDefaultSimulator());
	}
	
	public void setPlant(Plant plant) {
		this.plant = plant;
	}
	
	@Override
	public void process(ScheduledEvent ev) {
		try {
			Collection<ArchiNode> leaves = plant.getTopology().getRoot().getDescendants(new EqualTypeCondition(Leaf.LEAF_TYPE));
			for(ArchiNode l : leaves) {
				double sd = computeSectionDelta((Leaf) l);
				if(sd != 0) {
					Collection<ArchiNode> internodesToRoot = l.getPathToRoot2(new EqualTypeCondition(Internode.INTERNODE_TYPE));
					for(ArchiNode i : internodesToRoot) {
						double currentSection = 0;
						// Internodes without a stored section start from zero.
						if(i.get(sectionAttributeName) != null)
							currentSection = (Double) i.get(sectionAttributeName);
						currentSection+=sd;
						i.set(sectionAttributeName, currentSection);
					}
				}
			}
			Collection<ArchiNode> internodes = plant.getTopology().getRoot().getDescendants(new EqualTypeCondition(Internode.INTERNODE_TYPE));
			for(ArchiNode i : internodes) {
				if(i.get(sectionAttributeName) != null) {
					double section = (Double) i.get(sectionAttributeName);
					// The width is the diameter of a circle with that section, plus 0.5; a section
					// of 0.01 gives a diameter of about 0.113, so a width of about 0.613.
					double diameter = Math.sqrt(section/Math.PI)*2;
					i.set("Width", diameter+0.5);
				}
			}
			
		} catch (ArchiNode.ScaleException e) {
			e.printStackTrace();
		}
		
		ev.setTime(ev.time()+1.0);
		scheduler.add(ev);
	}
	
	private double computeSectionDelta(Leaf l) {
		if(l.getAge() < 0.5)
			return 0.01;
		else return 0;
	}

	@Override
	protected void init(Scheduler simulator) {
		super.init(simulator);
		Manager.UpdateEvent ev = new Manager.UpdateEvent();
		ev.setPriority(5);
		ev.setArg("update");
		ev.setProcess(this);
		ev.setTime(1.0);
		scheduler.add(ev);
	}
}
