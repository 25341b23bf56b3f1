/*
 * Reads a file of species names into a list: the constructor parses the file into records and load
 * then collects the name of each record, in file order.
 */
package jeeb.simeo.module.glpbm.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.Import;
import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;

/**
 * Loads a simple file of species names.
 */
public class GlpSpeciesFileLoader extends RecordSet implements SketchController {
	
	private String fileName;
	private Collection<String> speciesList;
	
	
	/**
	 * Stores one species name read from a file.
	 */
	@Import public static class SpeciesRecord extends Record {
		public String name;
		
		public SpeciesRecord () {}
		
		public SpeciesRecord (String line) throws Exception {
			super (line);
		}
		
	}
	
	
	public GlpSpeciesFileLoader (String fileName) throws Exception {
		this.fileName = fileName;
		createRecordSet (fileName);
		
		speciesList = new ArrayList<String> ();
	}
	

	public void load (GlpModel model) throws Exception {
		Iterator i = iterator ();
		while (i.hasNext ()) {
			
			Object record = i.next ();

			// A line that did not become a SpeciesRecord stops the whole load, naming the file and
			// the record.
			if (!(record instanceof SpeciesRecord)) {
				throw new Exception ("wrong format in " + fileName + " near record " + record);
			}
			
			SpeciesRecord r = (SpeciesRecord) record;
			
			// Names are appended, so calling load twice lists each name twice.
			speciesList.add (r.name);
		}
	}
	
	
	public Collection<String> getSpeciesList () {  return speciesList;  }

}
