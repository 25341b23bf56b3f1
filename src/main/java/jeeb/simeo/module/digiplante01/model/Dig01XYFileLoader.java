/*
 * Reads an x y file into Dig01Plant objects. The constructor parses the file through the inherited
 * record set. load gives each record a fresh id from the model's dispenser, the species
 * "Unspecified", age and height 0, and the position (x, y, 0). getPlants returns the list after
 * load, and main runs the loader on one test file and prints the record count.
 */
package jeeb.simeo.module.digiplante01.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.Import;
import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;
import jeeb.lib.util.TicketDispenser;

/**
 * Loads a simple file with two columns of values (float, separator: space).
 * Column1: x
 * Column2: y
 */
public class Dig01XYFileLoader extends RecordSet implements SketchController {
	
	private String fileName;
	private Collection<Dig01Plant> plants;
	
	
	/**
	 * Stores the x and y of one Dig01 instance in a file.
	 */
	@Import public static class XYRecord extends Record {
		public double x;
		public double y;
		
		public XYRecord () {}
		
		public XYRecord (String line) throws Exception {
			super (line);
		}
		
	}
	
	
	public Dig01XYFileLoader (String fileName) throws Exception {
		this.fileName = fileName;
		
		// Registered before createRecordSet, so that ; and // act as comment marks when the file
		// is parsed.
		addAdditionalCommentMark (";");
		addAdditionalCommentMark ("//");
		
		createRecordSet (fileName);
		
		plants = new ArrayList<Dig01Plant> ();
	}
	

	public void load (Dig01Model model) throws Exception {
		TicketDispenser idDispenser = model.getPlantIdDispenser ();
		Iterator i = iterator ();
		while (i.hasNext ()) {
			
			Object record = i.next ();
			
			if (!(record instanceof XYRecord)) {
				throw new Exception ("wrong format in " + fileName + " near record " + record);
			}
			
			XYRecord r = (XYRecord) record;
			// Ids come from the model rather than the file, so plants loaded on one model share
			// its id sequence.
			int id = idDispenser.getNext ();
			String speciesName = "Unspecified";
			int age = 0;
			double height = 0;
			Dig01Plant plant = new Dig01Plant (id, speciesName, age, height);
			plant.setXYZ (r.x, r.y, 0);
			plants.add (plant);
		}
	}
	
	
	public Collection<Dig01Plant> getPlants () {  return plants;  }

	
	public static void main (String[] args) {
		String fileName = "/home/jdoe/workspace/jeeb/data/simeo/Digiplante01/test.txt";
		try {
			Dig01XYFileLoader l = new Dig01XYFileLoader (fileName);
			l.load (new Dig01Model ());
			System.out.println ("Read "+l.size ()+" lines");
		} catch (Exception e) {
			System.out.println ("Exception...");
			e.printStackTrace (System.out);
		}
	}

}
