/*
 * Stores three properties of different types, saves them to a file and loads it back, then prints
 * each value read with a default. The last key read was never set.
 */
package jeeb.workspace.archimede.tests;

import jeeb.lib.util.Settings;

public class testSettings
{

	public testSettings()
	{
	}

	public static void main(String[] args)
	{
		Settings settings = new Settings();
		settings.setProperty("Clearness", 0.45);
		settings.setProperty("Hour", 12);
		settings.setProperty("Tagada", "tsoin-tsoin");
		settings.savePropertyFile("D:\\Mes Donnees\\Simuls\\temp\\settings");
		settings.loadPropertyFile("D:\\Mes Donnees\\Simuls\\temp\\settings");
		float clearness = -1;
		clearness = settings.getProperty("Clearness", clearness);
		System.out.println("clearness= "+clearness);
		System.out.println("Hour= "+settings.getProperty("Hour", ""));
		System.out.println(settings.getProperty("Tagada", ""));
		System.out.println(settings.getProperty("Ya-pas", "vraiment pas"));
	}
}
