/*
 * Looks up named fields of one comma-separated record through a header line: main maps each header
 * name to its column in hashMet, then each Meteo keyword picks its column from the record and
 * parseField stores it as a float. Meteo is an inner class, so it is created through a MeteoParser
 * instance.
 */
package jeeb.workspace.archimedes.tests;

import java.util.HashMap;

public class MeteoParser {

	/**
	 * Field name to column index; a repeated name keeps its last column.
	 */
	static HashMap<String,Integer> hashMet = new HashMap<String,Integer>();
	
	
	public class Meteo {
		public final String[] keywords = {"Rgh","Rdh","Rext"};
		
		float Rgh;
		float Rdh;
		float Rext;
		
		
		private void parseRgh(String data){
			
			Rgh = Float.valueOf(data);
			
		}
		
		private void parseRdh(String data){
			Rdh = Float.valueOf(data);
		}
		
		private void parseRext(String data){
			Rext = Float.valueOf(data);
		}
		
		
		/**
		 * Keywords other than the three cases fall through and change nothing.
		 */
		private void parseField(String keyword, String data){
			switch(keyword){
				case "Rgh": parseRgh(data);
				break;
				case "Rdh": parseRdh(data);
				break;
				case "Rext": parseRext(data);
				break;
			}
			
		}
	}
	
	

	public static void main(String[] args) {
		
		MeteoParser parser = new MeteoParser();
		
		Meteo met = parser.new Meteo();
		
		// fake header:
		String header = "Rext,other,Rdh,Rgh";
		String[] fields = header.split(",");
		// With this header Rgh maps to column 3 and reads "4.3", Rdh reads "8" and Rext "2".
		for (int f=0; f<fields.length; f++){
			hashMet.put(fields[f], f);
		}
		
		// fake meteo record:
		String[] meteoRecord = {"2","3.8","8","4.3"};
		
		// parse record for keywords:
		for (int f=0; f<met.keywords.length; f++)
			met.parseField(met.keywords[f], meteoRecord[hashMet.get(met.keywords[f])]);
		
		// results:
		System.out.println("Rgh=\t"+met.Rgh);
		System.out.println("Rdh=\t"+met.Rdh);
		System.out.println("Rext=\t"+met.Rext);
		
		
		
	}

}
