package jeeb.simeo.module.edito.scripts;

import java.util.List;

import jeeb.lib.util.Record;
import jeeb.lib.util.fileloader.FileLoader;

/**	ScriptRaphael2013FileLoader loads Principes commands file.
 * 
 *  The file gives the inputs of the simulation series (parameterFileName, 
 *  archimed1ConfigFileName, pattern, patternBounds, plantAge, plantSeed) 
 *  and one SimRecord for each simulation to run.
 *  A SimRecord uniquely names one simulation, and provides parameter values to it.
 */
public class ScriptRaphael2013FileLoader extends FileLoader {

	// Inputs
	public String parameterFileName;
	/**
	 * These public fields are read directly by ScriptRaphael2013 after load.
	 */
	public int plantAge;
	public int plantSeed;
	public String archimed1ConfigFileName;
	public String pattern;
	public String patternBounds;

		
	// Set of SimRecord
	public List<SimRecord> simRecords;

	public ScriptRaphael2013FileLoader() throws Exception {
		super();
	}
	
	@Override
	protected void checks() throws Exception {
		// Rejects a plantAge of 0 or less, a negative plantSeed and a file without any SimRecord.
		checkAssertion (plantAge>0, "plantAge must be > 0");
		checkAssertion (plantSeed>=0, "plantSeed must be >= 0");
		checkAssertion (!simRecords.isEmpty(), "The simRecords list should not be empty");
	}

	
	/** SimRecord structure.
	 * Fields: simName, simulationParameters
	 */
	public static class SimRecord extends Record {
		public String simName;		// Must be unique as it is used as directory name
		public String simulationParameters;		// would need interpretation (see ScriptRaphael2013.getForcedParameters)
		public SimRecord(String line) throws Exception {super(line);}
	}

	/**	This Main is just here for testing purposes
	 */
	static public void main(String[] args) {
		// Any load or check failure is only printed.
		try {
			FileLoader l = new ScriptRaphael2013FileLoader();
			l.load("/home/user/workspace/amapstudio/data/simeo/edito/principesSample/wd1/principesCmd1.txt");
			System.out.println(l.toString());
		
		} catch(Exception e) {
			System.out.println(""+e);
		}
	}

}
