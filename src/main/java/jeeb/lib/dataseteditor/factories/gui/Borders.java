/*
 * Static factory for the dataset editor's titled borders, drawn around an etched line.
 */
package jeeb.lib.dataseteditor.factories.gui;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;

/**
 * Border factory.
 */
public class Borders {

	/**
	 * Always throws, so the class is never instantiated, not even by reflection.
	 */
	private Borders() throws InstantiationException {
		throw InstantiationExceptions.classCantBeInstantiated();
	}

	/** An etched border with the title. */
	public static TitledBorder createBasicTitleBorder(String title) {
		return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
	}

}
