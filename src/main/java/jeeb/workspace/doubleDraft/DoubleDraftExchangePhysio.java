package jeeb.workspace.doubleDraft;

import jeeb.lib.util.scheduler.ScheduledEvent;

/**
 * A Processor describing "physiological" mechanisms in a tree : global
 * ressource allocation between root and aerial part, performed at each step
 * by the event of priority 1.
 */
public class DoubleDraftExchangePhysio extends DoubleDraftPhysio {

	/**
	 * Schedules the first split at time 1 with priority 1, the only priority for which process()
	 * runs globalSplit.
	 */
	public DoubleDraftExchangePhysio(DoubleDraftPlant plant, DoubleDraftParam param) {
		super(plant, param);
		ExchangePhysioEvent e = new ExchangePhysioEvent();
		e.setTime(1.0);
		e.setPriority(1.0);
		e.setProcess(this);
		scheduler.add(e);

	}

	/**
	 * With a priority other than 1, process() only keeps rescheduling and never splits.
	 */
	public DoubleDraftExchangePhysio(DoubleDraftPlant plant, DoubleDraftParam param, int priority) {
		super(plant, param);
		ExchangePhysioEvent e = new ExchangePhysioEvent();
		e.setTime(1.0);
		e.setPriority(priority);
		e.setProcess(this);
		scheduler.add(e);
	}

	/**
	 * The Event launching the Processor.
	 */
	protected static class ExchangePhysioEvent extends ScheduledEvent {

		@Override
		public String toString() {
			String s = new String();
			s = "physio " + eventTime + " " + priority;
			return s;
		}
	}

	/**
	 * Global ressource sharing, in C/H2O, then reschedules the event for the
	 * next step.
	 */

	@Override
	public void process(ScheduledEvent e) {

		// Only priority-1 events perform the split. Any other event just advances in time.
		if (e.priority() == 1) {
			if (param.print) {
				System.out
				.println("\n--------------------PARTAGE GLOBAL-----------------------");
				}

			// analyze the situation
			globalSplit();
		}

		// The same event is reused one step later, so the split repeats every step.
		e.setTime(e.time() + 1.0);

		scheduler.add(e);
	}

	/**
	 * Global split mecanism: catched carbon and water are redistributed between
	 * the trunk and the root system, the total being twice the scarcer of the
	 * two ressources.
	 */

	protected void globalSplit() {

		// get aerial and root catched ressources
		double carbon = ((Double) plant.getTrunk().get("CatchedCarbon"))
				.doubleValue();


		double water = ((Double) plant.getRootSystem().get("CatchedWater"))
				.doubleValue();


		// Share of carbon in the total catch. A zero total gives NaN.
		double ratio = carbon / (carbon + water);

		double matter = 0;
		// The scarcer resource bounds the matter and receives the larger share. For example,
		// carbon 2 and water 6 give ratio 0.25 and matter 4, so the trunk gets 3 and the root gets
		// 1.
		if (carbon < water) {
			matter = carbon * 2;
			water = (matter * ratio);
			carbon = (matter * (1 - ratio));

			plant.getTrunk().set("SplittedCarbon", carbon);
			
			plant.getRootSystem().set("SplittedWater", water);

		} else {
			// Also taken when carbon equals water, where ratio is 0.5 and each side gets the
			// common value.
			matter = water * 2;
			water = (matter * (1 - ratio));
			carbon = (matter * ratio);

			// The trunk receives the (1 - ratio) share and the root the ratio share. For example,
			// carbon 6 and water 2 give the trunk 1 and the root 3.
			plant.getTrunk().set("SplittedCarbon", water);
			plant.getRootSystem().set("SplittedWater", carbon);

		}

		if (param.print) {
			System.out.println("Aerial part: "+
							plant.getTrunk().get("SplittedCarbon")+ " Root part: "+
							plant.getRootSystem().get("SplittedWater")
					);

		}
	}

	/**
	 * No matter sharing event in this processor.
	 */
	@Override
	protected DoubleDraftPhysio.ShareEvent createMatter(ScheduledEvent e) {
		// This processor has no share event.
		return null;
	}

	/**
	 * Allometrie, not applied by this processor.
	 */
	@Override
	protected void allometrie(DoubleDrafttAxe axe, double ressource) {

	}

	/**
	 * mortality, not applied by this processor.
	 */
	@Override
	protected void mortality() {

	}

	/**
	 * secondary growth, not applied by this processor.
	 */
	@Override
	protected void computeSecondaryGrowth(double qLayer) {

	}

	/**
	 * Layer demand, not computed by this processor.
	 */
	@Override
	protected double computeLayerDemand() {
		return 0.0;
	}

	/**
	 * Global buds demand, not computed by this processor.
	 * 
	 * @return demand
	 */
	@Override
	protected double computeGlobalBudsDemand() {
		return 0;
	}

	@Override
	protected double computeIndividualBudsDemand() {
		return 0.0;
	}

	/**
	 * Zonewise computation, not performed by this processor.
	 * 
	 * @return length
	 */
	@Override
	protected double cumulShootLength() {
		return 0.0;
	}

	

	/**
	 * Zonewise computation, not performed by this processor.
	 * 
	 * @return volume
	 */
	@Override
	protected double cumulShootVolume() {
		return 0.0;
	}

	/**
	 * Zonewise computation, not performed by this processor.
	 * 
	 * @return wood length
	 */
	@Override
	protected double cumulShootWoodLength() {
		return 0.0;
	}

	/**
	 * Cumulated wood path, not computed by this processor.
	 * 
	 * @return wood path
	 */
	@Override
	protected double cumulShootWoodPath() {
		return 0.0;
	}
	@Override
	protected double cumulLivingWoodVolume() {
		return 0.0;
	}


}
