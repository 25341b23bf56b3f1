/*
 * Turns a file of x y pairs into GLpbm plants: the constructor parses the file into records, and
 * load makes one plant per record, at z 0, with ids drawn from the model's dispenser.
 */
package jeeb.simeo.module.glpbm.model;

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
public class GlpXYFileLoader extends RecordSet implements SketchController {
	
	private String fileName;
	private Collection<GlpPlant> plants;
	
	
	/**
	 * Stores the x and y of one GLpbm plant in a file.
	 */
	@Import public static class XYRecord extends Record {
		public double x;
		public double y;
		
		public XYRecord () {}
		
		public XYRecord (String line) throws Exception {
			super (line);
		}
		
	}
	
	
	public GlpXYFileLoader (String fileName) throws Exception {
		this.fileName = fileName;
		
		// The comment marks must be added before createRecordSet so that lines starting with ";"
		// or "//" are skipped while the file is parsed.
		addAdditionalCommentMark (";");
		addAdditionalCommentMark ("//");
		
		createRecordSet (fileName);
		
		plants = new ArrayList<GlpPlant> ();
	}
	

	public void load (GlpModel model) throws Exception {
		TicketDispenser idDispenser = model.getPlantIdDispenser ();
		Iterator i = iterator ();
		while (i.hasNext ()) {
			
			Object record = i.next ();
			
			if (!(record instanceof XYRecord)) {
				throw new Exception ("wrong format in " + fileName + " near record " + record);
			}
			
			XYRecord r = (XYRecord) record;
			// Each record takes the dispenser's next id, so plant ids follow file order and
			// continue the model's numbering.
			int id = idDispenser.getNext ();
			GlpPlant plant = new GlpPlant (id, r.x, r.y);
			// Plants are appended, so a second load adds a second set with new ids.
			plants.add (plant);
		}
	}
	
	
	public Collection<GlpPlant> getPlants () {  return plants;  }

}
