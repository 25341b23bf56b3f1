/*
 * Reads a Digiplante export file into Dig01Plant objects. The constructor parses the file through
 * the inherited record set. load then walks the records and turns each one into a plant that keeps
 * the id and species written in the file, placed at its x and y on the ground. Callers read the
 * result with getPlants after load.
 */
package jeeb.simeo.module.digiplante01.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.Import;
import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;

/**
 * Loads a file from Digiplante01, format is :<br>
 * 'id, x, y, z, species'<p>
 */
public class Dig01ExportFileLoader extends RecordSet implements SketchController {
	
	private String fileName;
	private Collection<Dig01Plant> plants;
	
	
	/**
	 * Stores the data from one line of text in a file.
	 */
	@Import public static class DigExportRecord extends Record {
		public int id;
		public double x;
		public double y;
		public double z;
		public String species;
		
		public DigExportRecord () {}
		
		public DigExportRecord (String line) throws Exception {
			super (line);
		}
		
	}
	
	
	public Dig01ExportFileLoader (String fileName) throws Exception {
		this.fileName = fileName;
		createRecordSet (fileName);
		
		// Filled by load and empty until load has run.
		plants = new ArrayList<Dig01Plant> ();
	}
	

	/**
	 * Any record that is not a DigExportRecord stops loading with an exception, and plants created
	 * before it stay in the list. Errors are printed and then rethrown, so the caller still sees
	 * the failure.
	 */
	public void load (Dig01Model model) throws Exception {
		try {
			model.getPlantIdDispenser ();
			Iterator i = iterator ();
			while (i.hasNext ()) {
				
				Object record = i.next ();
				if (!(record instanceof DigExportRecord)) {
					throw new Exception ("wrong format in " + fileName + " near record " + record);
				}
				
				DigExportRecord r = (DigExportRecord) record;
				// The id is taken from the file
				int id = r.id;
				// String concatenation turns a null species into the text "null".
				String speciesName = ""+r.species;
				int age = 0;
				double height = 0;
				Dig01Plant plant = new Dig01Plant (id, speciesName, age, height);
				plant.setXYZ (r.x, r.y, 0);
				plants.add (plant);
			}
		} catch (Exception e) {
			System.out.println ("Dig01ExportFileLoader exception");
			e.printStackTrace (System.out);
			throw e;
		}
	}
	
	
	public Collection<Dig01Plant> getPlants () {  return plants;  }

}
