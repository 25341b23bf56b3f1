/*
 * Scheduled process that grows one axis. init creates the axis and queues the first event after
 * plastochron plus dormancy. Each event attaches the axis to its bearer internode on the first
 * pass if one was set, asks the substructure factory for a new piece at the event time, and
 * requeues itself one plastochron later. The factory, plastochron and dormancy must all be set
 * before init.
 */
package jeeb.lib.growth2;

import java.io.Serializable;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.lib.util.scheduler.Scheduler;

public final class Bud extends Processor implements Serializable {

	static class BudEvent extends ScheduledEvent {}
	
	private double initTime;
	private Axis axis;
	private SubStructureFactory ssfactory;
	private DoubleAgeFunction plastochron;
	private DoubleAgeFunction dormancy;
	private Internode bearer;
	
	private boolean active = false;
	
	public Bud(double initTime) {
		this.initTime = initTime;
	}
	
	public void setSubStructureFactory(SubStructureFactory factory) {
		this.ssfactory = factory;
	}
	
	public void setPlastochron(DoubleAgeFunction plastochron) {
		this.plastochron = plastochron;
	}
	
	public void setDormancy(DoubleAgeFunction dormancy) {
		this.dormancy = dormancy;
	}

	public Axis getAxis() {
		return axis;
	}
	
	public void activate() {
		if(!active && bearer != null)
			bearer.addRamification(axis);
		active = true;
	}
	
	@Override
	public void process(ScheduledEvent event) {
		activate();

		try {
			ArchiNode subStructure = ssfactory.createSubStructure(event.time());
			if(subStructure != null) {
				// The switch from bud type to axis type happens on the first non-null
				// substructure.
				axis.setType(Axis.AXIS_TYPE);
				axis.addComponent(subStructure);
			}
		} catch (ArchiNode.ScaleException e) {
			e.printStackTrace();
		}
		// The next step is computed from the axis's current age; a bud at time 0 with a constant
		// plastochron of 1 and dormancy 0 fires at 1, 2, 3 and so on, and it still requeues after
		// a ScaleException.
		event.setTime(event.time()+plastochron.getValue(axis.getAge()));
		scheduler.add(event);
	}

	@Override
	public void init(Scheduler simulator) {
		super.init(simulator);
		axis = ssfactory.createAxis(simulator.time());
		BudEvent ev = new BudEvent();
		ev.setPriority(1.0);
		ev.setArg(0);
		ev.setProcess(this);
		ev.setTime(initTime+plastochron.getValue(0)+dormancy.getValue(0));
		scheduler.add(ev);
	}

	public void setBearer(Internode internode) {
		bearer = internode;
	}
}
