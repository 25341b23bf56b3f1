package jeeb.simeo.module.edito.scripts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jeeb.lib.util.Check;
import jeeb.lib.util.Import;
import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;

/**	ScriptRaphael2013CommandFileReader.
 * 	Class dedicated to reading the ScriptRaphael2013 command file.
 * 	
 * 	The given fileName must be a JEEB Record Set File.
 * 
 *  It contains key records (parameterFileName, archimed1ConfigFileName, 
 *  plantAge, plantSeed, pattern, patternBounds) and SimRecords 
 *  (simName and simulationParameters), one per simulation.
 */
public class ScriptRaphael2013CommandFileReader extends RecordSet {

	// Inputs
	private String commandFileName;
	private String parameterFileName;
	private int plantAge;
	private int plantSeed;
	private String archimed1ConfigFileName;
	private String pattern;
	private String patternBounds;

		
	// Set of SimRecord
	private List<SimRecord> simRecords;

	
	/**
	 * The file is fully read as a record set before interpret() walks it, so the fields are set
	 * once construction returns.
	 */
	public ScriptRaphael2013CommandFileReader(String commandFileName) throws Exception {
		this.commandFileName = commandFileName;
		// Read and store the record set
		createRecordSet(commandFileName);
		// Interpret according to our rules
		interpret();
	}
	

	@Import
	public static class SimRecord extends Record {
		public String simName;		// Must be unique as it is used as directory name
		public String simulationParameters;		// would need interpretation (see ScriptRaphael2013.getForcedParameters)
		public SimRecord(String line) throws Exception {super(line);}
	}

	
	/**	Looks for, reads and checks the fileName entries
	 * 	and stores them in this reader's fields.
	 */
	private void interpret() throws Exception {
		// Rules: SimRecords are kept in file order. For a repeated key the last value wins.
		// Unknown keys are ignored. Missing keys leave null or 0. Any record that is neither a
		// SimRecord nor a KeyRecord makes the whole read fail.
		simRecords = new ArrayList<>();
		
		// Look in records...
		Iterator i = iterator();
		while(i.hasNext()) {
			Object r = i.next();
			
			if(r instanceof SimRecord) {
				SimRecord cr = (SimRecord) r;
				simRecords.add(cr);
				
			} else if(r instanceof KeyRecord) {
				KeyRecord kr = (KeyRecord) r;
				if(kr.hasKey("parameterFileName")) {
					parameterFileName = kr.value;
				} else if(kr.hasKey("plantAge")) {
					try {
						// A non-integer value fails the read, with the offending text in the
						// message.
						plantAge = Check.intValue(kr.value);
					} catch(Exception e) {
						throw new Exception("ScriptRaphael2013CommandFileReader, error while interpreting plantAge: "+kr.value, e);
					}
				} else if(kr.hasKey("plantSeed")) {
					try {
						plantSeed = Check.intValue(kr.value);
					} catch(Exception e) {
						throw new Exception("ScriptRaphael2013CommandFileReader, error while interpreting plantSeed: "+kr.value, e);
					}
				} else if(kr.hasKey("pattern")) {
					pattern = kr.value;
				} else if(kr.hasKey("patternBounds")) {
					patternBounds = kr.value;
				} else if(kr.hasKey("archimed1ConfigFileName")) {
					archimed1ConfigFileName = kr.value;
				}

			} else {
				throw new Exception("ScriptRaphael2013CommandFileReader, wrong record in "+commandFileName+": "+r);
			}
		}
	}


	public String getCommandFileName() {
		return commandFileName;
	}

	public String getParameterFileName() {
		return parameterFileName;
	}

	public int getPlantAge() {
		return plantAge;
	}
	
	public int getPlantSeed() {
		return plantSeed;
	}

	public String getPattern() {
		return pattern;
	}

	public String getPatternBounds() {
		return patternBounds;
	}

	public String getArchimed1ConfigFileName() {
		return archimed1ConfigFileName;
	}

	/**
	 * Returns the list itself, so changes made by a caller are seen by this reader.
	 */
	public List<SimRecord> getSimRecords() {
		return simRecords;
	}

}
