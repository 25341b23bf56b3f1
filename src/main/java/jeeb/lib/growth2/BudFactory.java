/*
 * Process-wide registry of named bud recipes. setNewBud registers an empty recipe, the setters
 * fill it in, and createBud builds a Bud from it and initialises it on the default scheduler, so
 * the bud's first event is queued as soon as it is created.
 */
package jeeb.lib.growth2;

import java.util.HashMap;

import jeeb.lib.util.scheduler.Scheduler;

public class BudFactory {
	
	public class BudFactoryFunctions {
		public DoubleAgeFunction plastochron;
		public DoubleAgeFunction dormancy;
		public SubStructureFactory ssfactory;
	}
	
	private static BudFactory budFactoryInstance = null;
	private HashMap<String, BudFactoryFunctions> budFunctionMap;
	
	private BudFactory() {
		budFunctionMap = new HashMap<String, BudFactoryFunctions>();
	}

	/**
	 * Registering a name that already exists replaces its recipe with an empty one.
	 */
	public void setNewBud(String idName) {
		budFunctionMap.put(idName, new BudFactoryFunctions());
	}
	
	/**
	 * Unknown names are ignored silently, so setNewBud must come first.
	 */
	public void setPlastochron(String idName, DoubleAgeFunction plastochron) {
		if(budFunctionMap.get(idName) != null)
			budFunctionMap.get(idName).plastochron = plastochron;
	}
	
	public void setDormancy(String idName, DoubleAgeFunction dormancy) {
		if(budFunctionMap.get(idName) != null)
			budFunctionMap.get(idName).dormancy = dormancy;
	}
	
	public void setSubStructureFactory(String idName, SubStructureFactory ssfactory) {
		if(budFunctionMap.get(idName) != null)
			budFunctionMap.get(idName).ssfactory = ssfactory;

	}
	
	/**
	 * Returns null for an unregistered name; if plastochron or dormancy is unset, init fails.
	 */
	public Bud createBud(String idName, double initTime) {
		if(budFunctionMap.get(idName) != null) {
			BudFactoryFunctions bff = budFunctionMap.get(idName);
			 Bud bud = new Bud(initTime);
			bud.setSubStructureFactory(bff.ssfactory);
			bud.setPlastochron(bff.plastochron);
			bud.setDormancy(bff.dormancy);
			bud.init(Scheduler.getDefaultSimulator());
			return bud;
		} else
			return null;
	}
	
	public static BudFactory getInstance() {
		if(budFactoryInstance == null)
			budFactoryInstance = new BudFactory();
		return budFactoryInstance;
	}

	public static Bud create(String idName, double initTime) {
		return getInstance().createBud(idName, initTime);
	}	
}
