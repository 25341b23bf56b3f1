/*
 * Grows one lateral or root axe step by step from scheduled events. Each event appends a new shoot
 * node to the host axe and turns the previous last node into a segment. The new node gets the
 * stored width, length and sugar, and the sugar is then reset to zero. Depending on that sugar,
 * the node may also start new lateral axes, and the event is rescheduled one time unit later.
 * Pending events are also kept as strings so that `registerEvents` can rebuild them through
 * `createEvent`.
 */
package jeeb.workspace.doubleDraft;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;

public class DoubleDraftBud extends Processor implements Serializable {
//---bud processor shared between Lateral Axes and Root axes, not applied on stem

	private DoubleDrafttAxe axe; // the host axe

	private DoubleDraftParam param; // alias on plant's parameters

	private ArrayList<String> eventList; // descriptions of the registered events

	/**
	 * Starts at 1.0 so the first step can grow. It is zeroed after each segment, so a later step
	 * grows only if `setSugar` is called in between.
	 */
	private double sugar; // sugar allocated to the segment being done

	private double width; // cylinder width

	private double length; // segment length

	private double demand; // demand

	private double baseDemand; // base demand

	private Random rng; // used for random

	public DoubleDraftBud(DoubleDrafttAxe axe, double time, DoubleDraftParam param, double growthDelay) {
		this.axe = axe;
		this.param = param;
		this.sugar = 1.0;

		this.baseDemand = 1.0;
		// Stays at -1.0 until `setDemand` is called.
		this.demand = -1.0;

		// Random only required in a verbose mode
		if (this.getParam().verbose) {
			// Seeded with the axe id, so each axe gets a repeatable angle sequence. The generator
			// exists only in verbose mode, so `random()` must only be called when `verbose` is
			// set.
			this.rng = new Random(axe.getId());
		}

		try {
			this.eventList = new ArrayList<String>();

			// first growth event of this bud
			BudEvent ev = new BudEvent();
			// The first growth happens `growthDelay` after `time`, with priority 3.
			ev.setTime(time + growthDelay);
			ev.setPriority(3.0);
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

	public void setParam(DoubleDraftParam param) {
		this.param = param;
	}

	public DoubleDraftParam getParam() {
		return this.param;
	}

	public void setDemand(double demand) {
		this.demand = demand;
	}

	public double getDemand() {
		return this.demand;
	}

	public void setBaseDemand(double demand) {
		this.baseDemand = demand;
	}

	public double getBaseDemand() {
		return this.baseDemand;
	}

	public double random() {
		return rng.nextDouble();
	}

	private void register(ScheduledEvent e) {
		scheduler.add(e);
		// The string form is what `registerEvents` later parses, so it must match the format
		// `createEvent` expects.
		eventList.add(e.toString());
	}

	public ScheduledEvent createEvent(String s) {
		// Expects "BudEvent time seed priority", the format written by `BudEvent.toString`. Any
		// other first word yields null.
		String[] sp = s.split(new String(" "));
		if (sp[0].contentEquals("BudEvent")) {
			BudEvent e = new BudEvent();
			e.setTime(Double.parseDouble(sp[1]));
			e.setSeed(Integer.parseInt(sp[2]));
			e.setPriority(Double.parseDouble(sp[3]));
			e.setProcess(this);
			return e;
		} else {
			if (param.verbose) {
				System.out.println("Unknown Event description : " + s);
			}
			return null;
		}
	}

	public void registerEvents() {
		Iterator<String> it = eventList.iterator();
		ScheduledEvent e;
		while (it.hasNext()) {
			e = createEvent(it.next());
			if (e != null) {
				// Re-adds the event with the seed it had when it was saved.
				scheduler.add(e, e.seed());
			}
		}
	}

	/**
	 * Bud growing
	 */
	@Override
	public void process(ScheduledEvent ev) {
		// Null when no sugar was available, in which case `setLateralBuds` adds nothing.
		ArchiNode n = setSegment(ev.time());

		if(axe.getRoot() instanceof DoubleDraftCollet) ((DoubleDraftCollet)axe.getRoot()).inc();
		if (axe.getOrder() <= param.maxRamif) {
			setLateralBuds(ev.time(), n);
		}
		// The same event object is reused for the next step, and only its pending entry is kept.
		eventList.remove(ev.toString());
		// The stale string must be removed before `setTime`, because `toString` includes the time
		// and would no longer match afterwards.
		ev.setTime(ev.time() + 1.0);
		register(ev);

	}

	/**
	 * Création de l'entrenoeud
	 * 
	 * @param time
	 *            birth time of the segment
	 * @return the new segment, or null when no sugar is available
	 */
	private ArchiNode setSegment(double time) {
		// Exactly zero means the sugar was used by the previous segment and not refilled, so no
		// node is added.
		if (sugar == 0)
			return null;
		ArchiNode bearer = axe.getLastComponent();
		if (bearer != null)
		bearer.setType(DoubleDraftType.SEGMENT);
		ArchiNode n = new ArchiNode(DoubleDraftType.SHOOT);
		if (this.getParam().verbose) {
			if (axe.getOrder() == 1) {
				// Random angles spread wider with order: ±1 for order 1, ±3.5 for order 2, and ±10
				// above that.
				n.set(ArchiNode.defaultRotLocalYAttribute, 2. * (random() - .5));
				n.set(ArchiNode.defaultRotLocalZAttribute, 2. * (random() - .5));
			} else if (axe.getOrder() == 2) {
				n.set(ArchiNode.defaultRotLocalYAttribute, 7. * (random() - .5));
				n.set(ArchiNode.defaultRotLocalZAttribute, 7. * (random() - .5));
			} else {
				n.set(ArchiNode.defaultRotLocalYAttribute, 20. * (random() - .5));
				n.set(ArchiNode.defaultRotLocalZAttribute, 20. * (random() - .5));
			}
		}

		n.set("BT", time);
		allometrieCylindre(n);
		try {
			axe.addComponent(n);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	private void setLateralBuds(double t,ArchiNode bearer) {
		if (bearer == null)
			return;
		int nbBud;
		if (this.axe.getType() == DoubleDraftType.AERIALAXE) {
			// Casting truncates the ratio. For example, LV 65 with threshold 30 gives 2 buds and a
			// BudRatio of about 2.17, and LV 20 gives no bud.
			nbBud = (int) (bearer.getAttribute("LV").getDoubleValue() / param.aerialThreshold);
			bearer.set("BudRatio",(bearer.getAttribute("LV").getDoubleValue() / param.aerialThreshold));
		} else {
			nbBud = (int) (bearer.getAttribute("LV").getDoubleValue() / param.rootThreshold);
			bearer.set("BudRatio",(bearer.getAttribute("LV").getDoubleValue() / param.rootThreshold));
		}
		double delay = 1;
		// Every new axe gets a delay of 1, so its first growth falls at t + 1.
		for (int i = 0; i < nbBud; i++) {
			if (this.axe.getType() == DoubleDraftType.AERIALAXE) {
				DoubleDrafttAxe axe = new DoubleDrafttAxe(t, param, delay, DoubleDraftType.AERIALAXE);
				bearer.addRamification(axe);
				((DoubleDraftCollet)axe.getRoot()).inc();
				if (this.getParam().verbose) {
					axe.set(GeometryAttributeType.PHYLLOTAXY.getName(),137.5);
					if (axe.getOrder() == 2) {
						axe.set(ArchiNode.defaultStiffnessAttribute, -500000);
						axe.set(ArchiNode.defaultTaperingAttribute, 1);
					}
				}
			} else if (this.axe.getType() == DoubleDraftType.ROOTAXE) {
				DoubleDrafttAxe axe = new DoubleDrafttAxe(t, param, delay, DoubleDraftType.ROOTAXE);
				bearer.addRamification(axe);
				((DoubleDraftCollet)axe.getRoot()).inc();
				if (this.getParam().verbose) {
					axe.set(GeometryAttributeType.PHYLLOTAXY.getName(),137.5);
					if (axe.getOrder() == 2) {
						axe.set(ArchiNode.defaultStiffnessAttribute, -500000);
						axe.set(ArchiNode.defaultTaperingAttribute, 1);
					}
				}
			}
		}
	}

	/**
	 * Cylindre allometry (still not dealing with real superficial part)
	 * 
	 * @param n
	 *            the segment to size
	 * @return
	 */
	private double allometrieCylindre(ArchiNode n) {
		n.setWidth(width);
		n.setLength(length);
		n.set("LV",sugar);
		// The sugar is consumed by this node, which gates the next `setSegment` call.
		sugar = 0.0;
		return 1.0;

	}

	private class BudEvent extends ScheduledEvent {

		@Override
		public String toString() {
			String s = new String();
			// Fields are separated by spaces in the order time, seed, priority, as read back by
			// `createEvent`.
			s = "BudEvent " + eventTime + " " + seed() + " " + priority;
			return s;
		}
	}

}
