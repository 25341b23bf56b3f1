package jeeb.simeo.module.edito.scripts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jeeb.lib.util.Import;
import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;

/**
 * Simulation command records are in a dedicated file.
 * Each record lists:
 * 
 *   opsFilePath, attributeSuffix,
 *   xEdgeLeft, xEdgeRight, yEdgeUp, yEdgeDown,
 *   numberOfPixels 
 *   
 * Example:   
 * 
 *   scene.ops, _0,
 *   -52, -20, -35, 20, 
 *   1024
 */
//---------------------------------------------------------------------------
// Script01CommandFileReader
//---------------------------------------------------------------------------
public class Script01CommandFileReader extends RecordSet {

	/**
	 * There is such a line in the command file for each required simulation
	 */
	@Import
	public static class CommandRecord extends Record {
		/**
		 * These fields are declared in the same order as the values of a command line in the class
		 * comment: ops file, suffix, four edges, then pixels.
		 */
		public String opsFileName;
		public String attributeSuffix;
		public double xEdgeLeft;
		public double xEdgeRight;
		public double yEdgeUp;
		public double yEdgeDown;
		public int numberOfPixels;
		
		public CommandRecord (String line) throws Exception {
			super (line);
		}
	}

	
	public Script01CommandFileReader(String fileName) throws Exception {
		// The whole file is read here, so a missing or malformed file fails at construction,
		// before any simulation starts.
		createRecordSet(fileName);
	}


	/**
	 * Get a list of all commandRecords in this commands file. 
	 */
	public List<CommandRecord> getCommandRecords () {
		System.out.println ("Script01CommandFileReader...");
		
		List<CommandRecord> commandRecords = new ArrayList<CommandRecord> ();
		
		for (Iterator iterator = iterator(); iterator.hasNext();) {
			Object record = iterator.next();
			// Records of any other kind are skipped. A file with no command lines gives an empty
			// list, and Script01 then runs no simulation.
			if (record instanceof CommandRecord) {
				CommandRecord cr = (CommandRecord) record;
				System.out.println ("CommandRecord: "+cr.opsFileName+" "+cr.attributeSuffix);
				commandRecords.add (cr);
			}
		}
		System.out.println ("... found "+commandRecords.size ()+" commandRecords");
		return commandRecords;
	}


}
