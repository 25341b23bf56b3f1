/*
 * Growth process of one axis. Each BudEvent it handles turns the sugar it holds into a new tip
 * node, may spawn lateral axes, and reschedules itself one time unit later. Each pending event is
 * also kept in eventList as its toString text, so registerEvents can rebuild it; register and
 * unregister keep that list in step with the scheduler.
 */
package jeeb.workspace.draft;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;

public class DRAFtBud extends Processor implements Serializable {

	private DRAFtAxe axe;
	private DRAFtParam param;
	private ArrayList<String> eventList;
	private double sugar;
	private double width;
	private double length;
	private double demand;
	private double baseDemand;
	private Random Random;

	public DRAFtBud(DRAFtAxe a, double d, DRAFtParam p, double growthDelay, int o) {
		axe = a;
		param = p;
		sugar = 0;
		baseDemand = 1;
		demand=-1; 	// set at - 1 instead of 0 to know apriori that demand has not been calculated.

		// Seeded by axis id, so an axis gets the same random rotations on every run.
		if (getParam().verbose)
			Random = new Random(axe.getId());
		try {
			eventList = new ArrayList<String>();
			BudEvent ev = new BudEvent();

			ev.setTime(d+growthDelay);
			ev.setPriority((double)1);
			ev.setProcess(this);

			register(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSugar(double sugar) {
		this.sugar = sugar;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setParam(DRAFtParam param) {
		this.param = param;
	}

	public DRAFtParam getParam() {
		return param;
	}


	public void setDemand(double demand){
		this.demand = demand;
	}

	public double getDemand() {
		return demand;
	}

	public void setBaseDemand(double baseDemand){
		this.baseDemand = baseDemand;
	}

	public double getBaseDemand() {
		return baseDemand;
	}

	public double random() {

		return Random.nextDouble();
	}

	private void register(ScheduledEvent e) {

		  scheduler.add(e);
		  eventList.add(e.toString());

	}

	/**
	 * Removes the first entry whose text matches; it must run while the event still carries the
	 * time it was registered with.
	 */
	private void unregister(ScheduledEvent e) {

		Iterator<String> it = eventList.iterator();
		String s = new String(e.toString());
		int i;

		for (i=0; it.hasNext(); i++) {
			String se = it.next();
			if (s.equals(se)) {
				eventList.remove(i);
				break;
			}
		}
	}

	/**
	 * Parses BudEvent.toString text: "BudEvent 3.0 0 1.0" gives time 3.0, seed 0 and priority 1.0.
	 * Any other first word gives null.
	 */
	public ScheduledEvent createEvent(String s) {

		String[] sp = s.split(new String(" "));
		if (sp[0].contentEquals("BudEvent")) {
			BudEvent e = new BudEvent();
			e.setTime(Double.parseDouble(sp[1]));
			e.setSeed(Integer.parseInt(sp[2]));
			e.setPriority(Double.parseDouble(sp[3]));
			e.setProcess(this);
			return e;
		} else {
			if (param.verbose)
				System.out.println("Unknown Event description : "+s);
			return null;
		}
	}

	/**
	 * Re-adds each recorded event without adding list entries, since the list already holds them.
	 */
	public void registerEvents() {

		Iterator<String> it = eventList.iterator();

		while (it.hasNext()) {
			ScheduledEvent e;
			if ((e = createEvent(it.next())) != null)
				scheduler.add(e, e.seed());
		}
	}

	// Called by the Scheduler.
	@Override
	public void process(ScheduledEvent o) {

		// Null when the bud holds no sugar; no lateral buds are then made, but the event is still
		// rescheduled.
		ArchiNode n = setSegment(o.time());

		if (axe.getRoot() instanceof DRSFtCollet)
			((DRSFtCollet)(axe.getRoot())).inc();

		if (axe.getOrder() <= param.maxRamif)
			setLateralBuds(o.time(), n);

		// reschedule the bud one time unit later
		unregister(o);
		o.setTime(o.time()+1);
		// eventList keeps one entry for the pending event.
		register(o);

	}

	/**
	 * The previous tip becomes a SEGMENT, so only the newest node of an axis is a SHOOT.
	 */
	private ArchiNode setSegment(double time) {

		if (sugar == 0)
			return null;

		ArchiNode bearer;

		if ((bearer = axe.getLastComponent()) != null) {

			bearer.setType(DRAFtType.SEGMENT);
		}

		ArchiNode n = new ArchiNode(DRAFtType.SHOOT);

		if (getParam().verbose) {			// random uniform local rotations, wider for higher orders
			if (axe.getOrder() == 1) {
				// Offsets lie in [-1,1) for order 1, [-3.5,3.5) for order 2 and [-10,10) for
				// higher orders.
				n.set(ArchiNode.defaultRotLocalYAttribute, ((2*(random()-0.5))));
				n.set(ArchiNode.defaultRotLocalZAttribute, ((2*(random()-0.5))));
			} else if (axe.getOrder() == 2) {
				n.set(ArchiNode.defaultRotLocalYAttribute, ((7*(random()-0.5))));
				n.set(ArchiNode.defaultRotLocalZAttribute, ((7*(random()-0.5))));
			} else {
				n.set(ArchiNode.defaultRotLocalYAttribute, ((20*(random()-0.5))));
				n.set(ArchiNode.defaultRotLocalZAttribute, ((20*(random()-0.5))));
			}
		}

		// store created node time
		n.set("BT", time);
		// Consumes all the held sugar, so one delivery of sugar builds exactly one node.
		allometrieCylindre(n);

		try {
			axe.addComponent(n);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}


	private void setLateralBuds(double t, ArchiNode bearer) {

		if (bearer == null)
			return;
		// Truncates LV/b - b0 toward zero. With b 30, b0 0 and LV 75 that is 2.5, so two lateral
		// axes are made, while BudRatio keeps 2.5. A value below 1 gives none.
		int nbBud = (int)((bearer.getAttribute("LV").getDoubleValue() / param.b - param.b0));
		bearer.set("BudRatio",bearer.getAttribute("LV").getDoubleValue()/param.b - param.b0);
		double delay=1.0;
		for (int i = 0; i < nbBud; i++) {
			// This local shadows the axe field. Each new axis is one order above the bearer and
			// first grows one unit after t.
			DRAFtAxe axe = new DRAFtAxe(t, param, delay, bearer.getOrder()+1);
			bearer.addRamification(axe);
			((DRSFtCollet)(axe.getRoot())).inc();

			if (getParam().verbose) {
				axe.set(GeometryAttributeType.PHYLLOTAXY.getName(), 137.5);				// Set default phyllotaxy angle between axes

				if (axe.getOrder() == 2) {
					axe.set(ArchiNode.defaultStiffnessAttribute, -500000);
					axe.set(ArchiNode.defaultTaperingAttribute, 1);
				}
			}
		}
	}



	private double allometrieCylindre(ArchiNode n) {

		n.setWidth(width);
		n.setLength(length);
		n.set("LV", sugar);		// set the received sugar

		sugar = 0;
		return 1;
	}

	/**
	 * Its text is both the eventList key and the input to createEvent, so any change to it affects
	 * both.
	 */
	private class BudEvent extends ScheduledEvent {

		@Override
		public String toString() {
			String s = new String();
			// Format is "BudEvent time seed priority".
			s = "BudEvent "+eventTime+" "+seed()+" "+priority;
			return s;
		}
	}
}
