/*
 * Drives a set of plants through the default scheduler. An optional recurring process updates
 * every plant at a fixed step, and computeTo runs the scheduler up to a date before having each
 * plant compute its state and geometry there. main builds three bud recipes: a seed bud whose
 * substructure lists PlagioBud buds, whose own substructure lists PlagioBud2 buds. It then grows
 * one plant to time 45 and writes it in OPF format.
 */
package jeeb.lib.growth2;

import java.util.ArrayList;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.util.scheduler.Processor;
import jeeb.lib.util.scheduler.ScheduledEvent;
import jeeb.lib.util.scheduler.Scheduler;

public class Manager {

	static class UpdateEvent extends ScheduledEvent {}

	static class LeafLifeSpan implements DoubleAgeFunction {
		@Override
		public double getValue(double time) {
			// The lifespan grows with the age it is given: at age 5 it lies between 15 and 25, and
			// it is redrawn on every call.
			return 15 + Math.random()*2*time;
		}
	}

	private class RecurringPlantProcess extends Processor {
		double updateFrequency;
		
		public RecurringPlantProcess(double updateFrequency) {
			this.updateFrequency = updateFrequency;
		}
		
		public void setUpdateFrequency(double updateFrequency) {
			this.updateFrequency = updateFrequency;
		}
		
		@Override
		public void process(ScheduledEvent event) {
			System.out.println("Update on time : "+event.time());
			for(Plant p : plantList)
				p.update();
			// Each update queues the next one a step later, so a later setUpdateRate changes the
			// step from the next reschedule on.
			event.setTime(event.time()+updateFrequency);
			scheduler.add(event);
		}
		
		@Override
		protected void init(Scheduler simulator) {
			super.init(simulator);
			UpdateEvent ev = new UpdateEvent();
			ev.setPriority(5);
			ev.setArg("update");
			ev.setProcess(this);
			// The first update is at the absolute time updateFrequency, not relative to the
			// current time; with a rate of 3, updates fall at 3, 6, 9 and so on.
			ev.setTime(updateFrequency);
			scheduler.add(ev);
		}
	}

	private ArrayList<Plant> plantList = new ArrayList<Plant>();
	private RecurringPlantProcess processPlant = null;
	/**
	 * Keeps repeated computeTo calls from scheduling a second update chain.
	 */
	private boolean processScheduled = false;

	public void addPlant(Plant p) {
		plantList.add(p);
	}
	
	/**
	 * Without a call here no recurring process exists, so plants are only updated inside
	 * computeTo.
	 */
	public void setUpdateRate(double rate) {
		if(processPlant == null)
			processPlant = new RecurringPlantProcess(rate);
		else
			processPlant.setUpdateFrequency(rate);
	}
	
	public void computeTo(double date) {
		// The update chain is scheduled on the first call only; later calls continue it.
		if(processPlant != null && !processScheduled) {
			processPlant.init(Scheduler.getDefaultSimulator());
			processScheduled = true;
		}
		// The scheduler runs first, so every bud step and update up to the date has happened
		// before each plant recomputes its attributes and geometry.
		Scheduler.getDefaultSimulator().startTo(date);
		for(Plant p : plantList)
			p.computeTo(date);
	}

	public static void main(String[] args) {
		Plant plant = new Plant();
		BudFactory budFactory = BudFactory.getInstance();

		// Create a seedBud
		budFactory.setNewBud("SeedBud");
		SubStructureFactory ssfactory = new SubStructureFactory("SSTrunk");
		Axis.AxisFactoryFunctions axisF = new Axis.AxisFactoryFunctions();
		axisF.phyllotaxyFunction = new ConstantDoubleAgeValue(91.5);
		axisF.isPlagiotrop = false;
		ssfactory.setAxis(axisF);
		Internode.InternodeFactoryFunctions interF = new Internode.InternodeFactoryFunctions();
		interF.lengthFunction = new LogisticDoubleValue(5, 0.4, 12);
		interF.diameterFunction = new LogisticDoubleValue(1.5, 0.4, 6);
		ssfactory.setInternode(interF);
		// The same leaf recipe object is passed to all three substructure factories.
		Leaf.LeafFactoryFunctions leafF = new Leaf.LeafFactoryFunctions();
		leafF.lifeSpanFunction = new LeafLifeSpan();
		leafF.lengthFunction = new LogisticDoubleValue(7, 0.4, 12);
		leafF.widthFunction = new LogisticDoubleValue(7, 0.4, 12);
		leafF.insertionAngleFunction = new ConstantDoubleAgeValue(70);
		ssfactory.addLeaf(leafF);
		ssfactory.addLeaf(leafF);
		ssfactory.addBud("PlagioBud",null, new AsymptoticDoubleValue(90, 15));
		ssfactory.addBud("PlagioBud",null, new AsymptoticDoubleValue(90, 15));
		budFactory.setSubStructureFactory("SeedBud", ssfactory);
		budFactory.setPlastochron("SeedBud", new ConstantDoubleAgeValue(1));
		budFactory.setDormancy("SeedBud", new ConstantDoubleAgeValue(0));
		
		// Create a plagioBud
		budFactory.setNewBud("PlagioBud");
		SubStructureFactory ssfactory2 = new SubStructureFactory("SSBranc");
		axisF = new Axis.AxisFactoryFunctions();
		axisF.phyllotaxyFunction = new ConstantDoubleAgeValue(180);
		// Branch axes are pruned once they are older than 40.
		axisF.lifeSpanFunction = new ConstantDoubleAgeValue(40);
		axisF.isPlagiotrop = true;
		ssfactory2.setAxis(axisF);
		ssfactory2.setInternode(
			new LogisticDoubleValue(4, 0.4, 12),
			new LogisticDoubleValue(1.5, 0.4, 12));
			ssfactory2.addLeaf(leafF);
			ssfactory2.addLeaf(leafF);
		ssfactory2.addBud("PlagioBud2",null, new ConstantDoubleAgeValue(60));
		ssfactory2.addBud("PlagioBud2",null,new ConstantDoubleAgeValue(60));
		budFactory.setSubStructureFactory("PlagioBud", ssfactory2);
		budFactory.setPlastochron("PlagioBud", new ConstantDoubleAgeValue(1));
		budFactory.setDormancy("PlagioBud", new ConstantDoubleAgeValue(0));
		
		// Create a plagioBud2
		budFactory.setNewBud("PlagioBud2");
		SubStructureFactory ssfactory3 = new SubStructureFactory("SSBranc2");
		ssfactory3.setAxis(new ConstantDoubleAgeValue(0), true);
		ssfactory3.setInternode(new LogisticDoubleValue(1.5, 0.4, 12),
								new LogisticDoubleValue(1.5, 0.4, 12));
		ssfactory3.addLeaf(leafF);
		ssfactory3.addLeaf(leafF);
		budFactory.setSubStructureFactory("PlagioBud2", ssfactory3);
		budFactory.setPlastochron("PlagioBud2", new ConstantDoubleAgeValue(1.5));
		// Each PlagioBud2 waits a random 2 to 92 time units before its first step, then steps
		// every 1.5.
		budFactory.setDormancy("PlagioBud2", new DormancyDoubleValue(2,90));
		
		// The seed bud is created at time 0 with plastochron 1 and dormancy 0, so it first fires
		// at time 1.
		plant.setSeedBud(budFactory.createBud("SeedBud", 0));
		
		Manager manager = new Manager();
		manager.addPlant(plant);
		manager.setUpdateRate(3); // Plant components update every 3 time units.
		manager.computeTo(45);
		
		OPFWriterV2 writer = new OPFWriterV2("./tmp/growthtest.opf");
		writer.save(plant.getTopology());
	}
}
