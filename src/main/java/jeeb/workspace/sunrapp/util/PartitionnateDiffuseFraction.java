package jeeb.workspace.sunrapp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import jeeb.lib.archimed1.light.SolarRadiation;
import jeeb.lib.archimed1.light.Sun;

/**
 * Reads a meteo file (.csv) of global and diffuse radiation and compares the
 * measured diffuse fraction with the one computed by the Skartveit and Olseth model.
 */

public class PartitionnateDiffuseFraction {

	public ArrayList<MeteoData> list;
	
	public PartitionnateDiffuseFraction(String filename) {
		 list = new ArrayList<MeteoData>();
		// Reads and then prints results at once; a null filename leaves list empty.
		read(filename);
		
		exploitData();
		
	}
	
	public class MeteoData{
		public MeteoData(String year, int day, float hour, float rGh, float rDh){
			this.year = year;
			this.day = day;
			this.hour = hour;
			this.rG = rGh;
			this.rD = rDh;
		}
		
		public String year;
		public int day;
		public float hour;
		
		/**
		 *  Le rayonnement global, Rg, recu sur une surface horizontale.
		 */
		public float rG;
		
		/**
		 * Rayonnement diffus
		 */
		public float rD;
		
		
	}
	
	public void read(String filename) {

		File file = null;
		if (filename != null)
			file = new File(filename);
		if (file == null) {
			return ;
		}

		BufferedReader reader = null;
		try {

			// Création du Buffered de lecture
			reader = new BufferedReader(new FileReader(file));

			String newline;
			int k = 0;
			while ((newline = reader.readLine()) != null) {

				// header lines are skipped
				if (newline.contains("Données")){
				}else if (newline.contains("Date")){
					
				}else{
					// Lines other than headers need at least five ;-separated numeric fields. A
					// malformed line throws out of the constructor.
					String[] fields;
					fields = newline.split(";");

					 String year = fields[0];
					 // Parsed as a float and truncated, so "12.0" gives 12.
					 int day = (int)Float.parseFloat(fields[1]);
					 float hour = Float.parseFloat(fields[2]);
					 float rGh = Float.parseFloat(fields[3]);
					 float rDh = Float.parseFloat(fields[4]);

					MeteoData meteoData = new MeteoData( year,  day,  hour,  rGh,  rDh);
				
					list.add(meteoData);
				}

			}

			reader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}


	}
	
	/**
	 * Prints, for each record with a non-zero global radiation, the clearness index,
	 * the computed diffuse fraction and the measured diffuse fraction
	 */
	public void exploitData() {

		float latitudeRadian = (float) Math.toRadians(43.1);
		for (MeteoData item : list) {
			
			// Skipping zero global radiation also keeps the measured ratio below from dividing by
			// zero.
			if(item.rG == 0){ continue;}
			
			float rG = item.rG;
			
			Sun sun  = new Sun();
			sun.position(latitudeRadian, item.day, item.hour);

			float factor = 1388.8889f;
			float rExt = factor * SolarRadiation.extraTerrestrialHourly(latitudeRadian, item.day, item.hour, item.hour + 0.2f);
			if (rExt < 0) rExt = 0;

			float kt = (float)(rG / (rExt * Math.cos(sun.zenith)));
			
			// Overrides the infinite or NaN ratio produced when rExt was clamped to zero.
			if (rExt ==0 ){ kt = 0;}
			
			float computedKd = SolarRadiation.skartveitAndOlseth1998(kt, sun);
			
			float rd = computedKd * rG;
			
			// Ratio of the measured values.
			float mesuredKd = item.rD / item.rG ;
			
			// Tab-separated columns: clearness index, computed diffuse fraction, measured diffuse
			// fraction.
			System.out.println( kt + "\t" + computedKd  + "\t" + mesuredKd );
		}
	}

	/**
	 * Main
	 * @param args
	 */
	public static void main(String[] args) {

		String filename = new String();
		filename = "C:/TESTS/Classeur1.csv";
	
		new PartitionnateDiffuseFraction(filename);

	}

}
