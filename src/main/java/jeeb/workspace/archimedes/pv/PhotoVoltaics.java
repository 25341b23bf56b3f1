/*
 * Declares private temperature, efficiency, voltage and current fields that none of its methods
 * read or write. Both constructors and main have empty bodies, so every field keeps Java's default
 * value.
 */
package jeeb.workspace.archimedes.pv;

public class PhotoVoltaics {
	
	private float currentTemperature;
	private float temperatureBound[];
	private float efficiencyPowerTemperature;
	private float efficiencyVocTemperature;
	private float efficiencyIscTemperature;
	private float efficiency;
	private float vPowerMax;
	private float iPowerMax;
	private float vOpenCircuit;
	private float iShortCircuit;
	
	public PhotoVoltaics (PhotoVoltaics PV){
		
	}
	
	public PhotoVoltaics (){
		
	}

	public static void main(String[] args) {
		
		
	}

}
