package jeeb.workspace.xpalm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Class XPMeteo.
 */
public class XPMeteo {

	/** The daily meteo array. */
	ArrayList<XPDailyMeteoData> meteo = new ArrayList<XPDailyMeteoData>();
	
	/** The efficient thermal time function. */
	private XPEfficientThermalTimeFunction efficientThermalTimeFunction;
	
	/** The mean efficient thermal time. */
	protected double meanEfficientThermalTime;
	
	/** The Latitude in rad*/
	protected static final double LATRAD = Math.toRadians(5d);

	/** The plot is located at 10m above the sea level */
	protected static final double ALTITUDE = 10d;



	/** Parse the meteo file
	 * 
	 * @param filename
	 * @param params
	 */
	public XPMeteo(String filename, XPPlotParameters params) {
		// The thermal time function must exist before parsing, because each day's efficient
		// thermal time is computed while reading.
		efficientThermalTimeFunction = new XPDefaultEfficientThermalTimeFunction(
				params.tBase, params.tOpt1,
				params.tOpt2, params.tLim);
		parseMeteoFile(filename);
	}
	  
	/**
	 * Parse meteo file.
	 *
	 * @param filename
	 * 			the filename
	 */
	private void parseMeteoFile(String filename) {
		// Open the input file	
		File file = null;
		String newline;
		if (filename != null) {
			file = new File(filename);
		}
		// A null filename leaves the list empty and the mean at its default of 0.
		if (file == null) return; 

		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

			while((newline=reader.readLine())!=null) {
				// Tab-separated columns, in order: day, month, year, tMax, tMin, rhMax, rhMin,
				// wind, radiation, rain. A short line or a bad number throws an unchecked
				// exception that is not caught here.
				String[] t = newline.split("\t");
				int dom = Integer.parseInt(t[0]);
				int moy = Integer.parseInt(t[1]);
				int year = Integer.parseInt(t[2]);
				double tMax = Double.parseDouble(t[3]);
				double tMin = Double.parseDouble(t[4]);
				double rhMax = Double.parseDouble(t[5]);
				double rhMin = Double.parseDouble(t[6]);
				double windSpeed = Double.parseDouble(t[7]);
				double solarRadiation = Double.parseDouble(t[8]);
				double rainFall = Double.parseDouble(t[9]);
				XPDailyMeteoData dmeteo = new XPDailyMeteoData(dom, moy, year,
						tMax, tMin, rhMax, rhMin, windSpeed, solarRadiation, rainFall);	
				dmeteo.computeEfficientThermalTime(efficientThermalTimeFunction);
				dmeteo.computeET0();
				meteo.add(dmeteo);
			}
			int cpt = 0;
			meanEfficientThermalTime = 0;
			for (XPDailyMeteoData dm: meteo) {
				meanEfficientThermalTime += dm.dailyEfficientThermalTime;
				cpt += 1;
			}
			// An empty file gives 0/0, so the mean becomes NaN.
			meanEfficientThermalTime /= meteo.size();
			reader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Gets the daily meteo data.
	 *
	 * @param d
	 * 			the day index
	 * 
	 * @return the daily meteo data
	 */
	public XPDailyMeteoData getDailyMeteoData(int d) {
		// d is the zero-based line index of the file. An index outside the list throws.
		return meteo.get(d);
	}

}
