/*
 * Declares two scale-2 architecture types, LEAVES and FEUILLES, which the chart's conditions treat
 * alike as leaves.
 */
package jeeb.xplo.module.profs.gui;

import jeeb.lib.structure.ArchiType;

/**
 * Architecture types used by the Profs module.
 * 
 * 
 */

public class ProfsType extends ArchiType {

	public ProfsType(String key, String name, short scale) {
		super(key, name, scale);
	}

	static public final ProfsType LEAVES = new ProfsType("leaves", "leaves", (short) 2);
	static public ProfsType FEUILLES = new ProfsType("feuilles", "feuilles", (short) 2);

}
